/*
 * Turns a spoken phrase into the best-matching food and a serving count, using simple text rules
 * on the lowercased, trimmed phrase with hyphens made spaces.
 */
package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.FoodItem

object VoiceParser {
    data class Match(val food: FoodItem, val servings: Double, val confidence: Double)

    fun parse(text: String, foods: List<FoodItem>): Match? {
        val normalized = text.lowercase().replace("-", " ").trim()
        /**
         * The checks run in this order and the first hit wins, so "two and a half" gives 2.0, and
         * a phrase with no number gives 1.0.
         */
        val quantity = when {
            Regex("\\b(two|2)\\b").containsMatchIn(normalized) -> 2.0
            Regex("\\b(three|3)\\b").containsMatchIn(normalized) -> 3.0
            Regex("\\b(half|0\\.5)\\b").containsMatchIn(normalized) -> 0.5
            Regex("\\b(one|1)\\b").containsMatchIn(normalized) -> 1.0
            else -> 1.0
        }

        val best = foods.map { food ->
            val kw = food.name.lowercase()
            val score = when {
                normalized.contains(kw) -> 1.0
                kw.split(" ").all { normalized.contains(it) } -> 0.88
                kw.split(" ").any { it.length > 3 && normalized.contains(it) } -> 0.65
                else -> 0.0
            }
            food to score
        }.maxByOrNull { it.second }

        /**
         * A best score of zero means no word matched, so the result is null; on equal scores the
         * earlier food in the list is kept.
         */
        return if (best != null && best.second > 0.0) {
            Match(best.first, quantity, best.second)
        } else null
    }
}
