package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.MealScanRecord
import ai.valtazo.calovix.data.ScannedMealItem
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneId
import java.util.Locale

/**
 * Removes the item at index and, when analysis already stored this scan, re-saves it with the
 * remaining items, so history and overall confidence (the mean of what is left, 0 when empty) match.
 */
internal fun DeleteScanItemClick(items: MutableState<List<EditableScanItem>>, index: Int, model: AppViewModel, currentScanId: MutableState<String?>, currentImagePath: MutableState<String?>, overallConfidence: MutableDoubleState) {
    // A second tap before recomposition can carry an index past the end; it does nothing.
    if (index !in items.value.indices) return
    items.value = items.value.filterIndexed { i, _ -> i != index }
    overallConfidence.doubleValue = if (items.value.isEmpty()) 0.0 else items.value.map { it.confidence }.average()
    val saved = model.mealScans.firstOrNull { it.id == currentScanId.value } ?: return
    model.saveMealScan(scanRecordOf(saved.id, currentImagePath.value ?: saved.imagePath, items.value, overallConfidence.doubleValue, saved))
}

@Composable
internal fun DeleteScanItemIcon(language: AppLanguage) {
    Icon(Icons.Default.Delete, contentDescription = text(language, "delete"))
}

// Keeps the text as typed; EditableScanItem.grams reads it leniently.
internal fun GramsChangeHandler(gramsText: String, items: MutableState<List<EditableScanItem>>, index: Int, item: EditableScanItem) {
    if (index !in items.value.indices) return
    items.value = items.value.toMutableList().also { list -> list[index] = item.copy(gramsText = gramsText) }
}

@Composable
internal fun GramsFieldLabel(language: AppLanguage) {
    Text(text(language, "estimated_quantity"))
}

@Composable
internal fun GramsSuffix() {
    Text("g")
}

// Locale.ROOT keeps the dot separator whatever the device locale, so 12.345 gives "12.3".
internal fun oneDecimal(value: Double): String = String.format(Locale.ROOT, "%.1f", value)

// Whole grams drop the ".0", so 150.0 reads "150".
internal fun gramsLabel(grams: Double): String = oneDecimal(grams).removeSuffix(".0")

/**
 * Values from the server are for the whole portion; dividing by grams gives the per-100 g values
 * EditableScanItem scales. A 0 g portion has no per-100 g values and gets 0.
 */
internal fun editableScanItemOf(item: ScannedMealItem): EditableScanItem {
    fun per100(value: Double) = if (item.grams > 0) value / item.grams * 100.0 else 0.0
    return EditableScanItem(
        name = item.name, gramsText = gramsLabel(item.grams), caloriesPer100g = per100(item.calories),
        proteinPer100g = per100(item.protein), carbsPer100g = per100(item.carbs), fatPer100g = per100(item.fat),
        fiberPer100g = per100(item.fiber), sugarPer100g = per100(item.sugars), starchPer100g = per100(item.starches),
        saturatedFatPer100g = per100(item.saturatedFat), transFatPer100g = per100(item.transFat),
        unsaturatedFatPer100g = per100(item.unsaturatedFat), waterMlPer100g = per100(item.foodWaterMl),
        confidence = item.confidence, portionBasis = if (item.grams > 0) "${gramsLabel(item.grams)} g" else ""
    )
}

internal fun scannedMealItemOf(item: EditableScanItem) = ScannedMealItem(
    name = item.name, grams = item.grams, calories = item.calories, protein = item.protein, carbs = item.carbs,
    fat = item.fat, fiber = item.fiber, sugars = item.sugars, starches = item.starches, saturatedFat = item.saturatedFat,
    transFat = item.transFat, unsaturatedFat = item.unsaturatedFat, foodWaterMl = item.foodWaterMl, confidence = item.confidence
)

/**
 * Totals follow the edited grams. An earlier record of the same scan keeps its creation time and
 * saved meal.
 */
internal fun scanRecordOf(id: String, imagePath: String, items: List<EditableScanItem>, confidence: Double, earlier: MealScanRecord?): MealScanRecord {
    val createdAtMs = earlier?.createdAtMs ?: System.currentTimeMillis()
    return MealScanRecord(
        id = id, createdAtMs = createdAtMs, date = Instant.ofEpochMilli(createdAtMs).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
        imagePath = imagePath, totalCalories = items.sumOf { it.calories }, totalProtein = items.sumOf { it.protein },
        totalCarbs = items.sumOf { it.carbs }, totalFat = items.sumOf { it.fat }, totalFiber = items.sumOf { it.fiber },
        totalSugars = items.sumOf { it.sugars }, totalStarches = items.sumOf { it.starches }, totalGoodFat = items.sumOf { it.goodFat },
        totalLimitFat = items.sumOf { it.limitFat }, totalFoodWaterMl = items.sumOf { it.foodWaterMl },
        overallConfidence = confidence, items = items.map(::scannedMealItemOf), savedMeal = earlier?.savedMeal
    )
}
