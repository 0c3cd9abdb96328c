/*
 * One day's nutrient totals plus exercise calories, water, steps and sleep.
 */
package ai.valtazo.calovix.data

data class DailyNutrition(
    val calories: Double,
    val protein: Double,
    val carbs: Double,
    val fat: Double,
    val fiber: Double,
    val sugars: Double,
    val starches: Double,
    val goodFat: Double,
    val limitFat: Double,
    val foodWaterMl: Double,
    val exerciseCalories: Int,
    val waterMl: Int,
    val steps: Int = 0,
    val sleepMinutes: Int = 0
) {
    /**
     * Adds food water to drunk water, truncates toward zero and floors at zero, so 500 plus 120.7
     * gives 620.
     */
    val totalHydrationMl: Int get() = (waterMl + foodWaterMl).toInt().coerceAtLeast(0)
}
