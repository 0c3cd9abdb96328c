/*
 * Stores one meal scan's image path, nutrient totals, overall confidence and scanned items, plus
 * the meal it was saved under, if any.
 */
package ai.valtazo.calovix.data

import java.time.Instant

data class MealScanRecord(
    val id: String,
    val createdAtMs: Long,
    val date: String,
    val imagePath: String,
    val totalCalories: Double,
    val totalProtein: Double,
    val totalCarbs: Double,
    val totalFat: Double,
    val totalFiber: Double = 0.0,
    val totalSugars: Double = 0.0,
    val totalStarches: Double = 0.0,
    val totalGoodFat: Double = 0.0,
    val totalLimitFat: Double = 0.0,
    val totalFoodWaterMl: Double = 0.0,
    val overallConfidence: Double,
    val items: List<ScannedMealItem>,
    val savedMeal: MealType? = null,
) {
    /**
     * Converts the stored epoch-millisecond creation time into an Instant on each access.
     */
    val createdAt: Instant get() = Instant.ofEpochMilli(createdAtMs)
}
