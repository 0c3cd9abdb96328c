/*
 * Records one logged food item for a date and meal with stored nutrient values, deriving two
 * non-negative fat groupings from them.
 */
package ai.valtazo.calovix.data

/**
 * Breakdown fields default to 0.0, so goodFat and limitFat give 0.0 when only the core macros are
 * passed.
 */
data class DiaryEntry(
    val id: String,
    val date: String,
    val meal: MealType,
    val foodId: String,
    val foodName: String,
    val brand: String,
    val servings: Double,
    val servingLabel: String,
    val calories: Double,
    val protein: Double,
    val carbs: Double,
    val fat: Double,
    val fiber: Double,
    val sugars: Double    = 0.0,
    val starches: Double  = 0.0,
    val saturatedFat: Double    = 0.0,
    val transFat: Double        = 0.0,
    val unsaturatedFat: Double  = 0.0,
    val foodWaterMl: Double     = 0.0,  // hidratación dietética.
    val mealScanId: String? = null,
) {
    /** Equivale al unsaturatedFat, nunca negativo. */
    val goodFat: Double get() = unsaturatedFat.coerceAtLeast(0.0)

    /** Suma grasa saturada + trans (lo "limitable"), nunca negativa. */
    val limitFat: Double get() = (saturatedFat + transFat).coerceAtLeast(0.0)
}
