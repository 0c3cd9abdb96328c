/*
 * Nutrition record for one food serving, with derived starch, unsaturated fat and good/limit fat
 * splits.
 */
package ai.valtazo.calovix.data

/**
 * When starch and unsaturated fat are omitted, they are computed from earlier arguments and
 * floored at zero: carbs 30, sugar 10 and fiber 5 give starch 15.
 */
data class FoodItem(
    val id: String,
    val name: String,
    val brand: String = "Generic",
    val servingLabel: String = "100 g",
    val servingGrams: Double = 100.0,
    val calories: Double,
    val protein: Double,
    val carbs: Double,
    val fat: Double,
    val fiber: Double = 0.0,
    val sugar: Double = 0.0,
    val starch: Double = (carbs - sugar - fiber).coerceAtLeast(0.0),
    val saturatedFat: Double = 0.0,
    val transFat: Double = 0.0,
    val unsaturatedFat: Double = (fat - saturatedFat - transFat).coerceAtLeast(0.0),
    val waterMl: Double = 0.0,
    val sodiumMg: Double = 0.0,
    val barcode: String? = null,
    val verified: Boolean = true,
    val custom: Boolean = false,
) {
    val goodFat: Double get() = unsaturatedFat.coerceAtLeast(0.0)
    /**
     * Saturated plus trans fat, floored at zero.
     */
    val limitFat: Double get() = (saturatedFat + transFat).coerceAtLeast(0.0)
}
