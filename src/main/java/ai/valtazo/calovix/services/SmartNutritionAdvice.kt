package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.FoodItem

/** What SmartNutritionCoach.evaluate finds still open for the day; gaps are never negative. */
data class SmartNutritionAdvice(
    val mealsLogged: Int,
    val missingProteinG: Double,
    val missingFiberG: Double,
    val missingWaterMl: Int,
    val remainingCalories: Int,
    val suggestions: List<CoachFoodSuggestion>
) {
    // The same threshold at which the coach starts suggesting foods.
    val active: Boolean get() = mealsLogged >= 2
}

data class CoachFoodSuggestion(val food: FoodItem, val reason: CoachReason)

enum class CoachReason { PROTEIN, FIBER, BOTH }
