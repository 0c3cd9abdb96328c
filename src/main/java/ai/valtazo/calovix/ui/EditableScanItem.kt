/*
 * Holds one editable scanned food line, where the per-100 g values stay fixed and the typed gram
 * text drives every derived amount, recomputed on each read.
 */
package ai.valtazo.calovix.ui

import java.util.UUID

internal data class EditableScanItem(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val gramsText: String,
    val caloriesPer100g: Double,
    val proteinPer100g: Double,
    val carbsPer100g: Double,
    val fatPer100g: Double,
    val fiberPer100g: Double,
    val sugarPer100g: Double,
    val starchPer100g: Double,
    val saturatedFatPer100g: Double,
    val transFatPer100g: Double,
    val unsaturatedFatPer100g: Double,
    val waterMlPer100g: Double,
    val confidence: Double,
    val portionBasis: String
) {
    /**
     * Accepts a comma as the decimal mark, so "12,5" gives 12.5; negative input clamps to 0, and
     * unparseable text gives 0.
     */
    val grams: Double get() = gramsText.replace(',', '.').toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.0
    /**
     * Scales the per-100 g values; for example, 250 g gives 2.5, so 40 kcal per 100 g becomes 100
     * kcal.
     */
    val factor: Double get() = grams / 100.0
    val calories: Double get() = caloriesPer100g * factor
    val protein: Double get() = proteinPer100g * factor
    val carbs: Double get() = carbsPer100g * factor
    val fat: Double get() = fatPer100g * factor
    val fiber: Double get() = fiberPer100g * factor
    val sugars: Double get() = sugarPer100g * factor
    val starches: Double get() = starchPer100g * factor
    val saturatedFat: Double get() = saturatedFatPer100g * factor
    val transFat: Double get() = transFatPer100g * factor
    val unsaturatedFat: Double get() = unsaturatedFatPer100g * factor
    val goodFat: Double get() = unsaturatedFat
    /**
     * Sums saturated and trans fat, while goodFat just mirrors unsaturatedFat.
     */
    val limitFat: Double get() = saturatedFat + transFat
    val foodWaterMl: Double get() = waterMlPer100g * factor
}
