package ai.valtazo.calovix.data

/** One ingredient inside a scanned meal. */
data class ScannedMealItem(
    val name: String,
    val grams: Double,          // estimated portion for THIS item in the photo
    val calories: Double,       // kcal for that portion
    val protein: Double,
    val carbs: Double,
    val fat: Double,
    val fiber: Double = 0.0,
    val sugars: Double = 0.0,
    val starches: Double = 0.0,
    val saturatedFat: Double = 0.0,
    val transFat: Double = 0.0,
    val unsaturatedFat: Double = 0.0,
    val foodWaterMl: Double = 0.0,
    val confidence: Double,     // 0.0–1.0
) {
    /**
     * Negative estimates read as zero.
     */
    val goodFat: Double get() = unsaturatedFat.coerceAtLeast(0.0)
    /**
     * Saturated and trans fat are summed before clamping, so a negative value in one offsets the
     * other.
     */
    val limitFat: Double get() = (saturatedFat + transFat).coerceAtLeast(0.0)
}
