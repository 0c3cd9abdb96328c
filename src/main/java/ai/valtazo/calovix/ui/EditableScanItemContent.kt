/*
 * Renders one scanned food item as an editable card inside a column, showing its name, confidence
 * and portion basis, a delete button, a grams input and three lines of nutrient totals. Display
 * values are read straight from the immutable item passed in. Edits and deletion are handed to
 * DeleteScanItemClick and GramsChangeHandler, together with the shared state holders this class
 * receives, so the list and scan state are changed there rather than in this class.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.AppLanguage
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * The index is passed unchanged to both the delete and grams handlers alongside the items list, so
 * it is what links this card to its entry in that list.
 */
internal class EditableScanItemContent(private val item: EditableScanItem, private val index: Int, private val language: AppLanguage, private val model: AppViewModel, private val items: MutableState<List<EditableScanItem>>, private val currentScanId: MutableState<String?>, private val currentImagePath: MutableState<String?>, private val overallConfidence: MutableDoubleState) {
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // ifBlank falls back to the localized unknown-food label for both empty and
                    // whitespace-only names.
                    Text(item.name.ifBlank { text(language, "unknown_food") }, fontWeight = FontWeight.Bold)
                    // Confidence is a fraction scaled to a whole percent, so 0.874 shows as 87. A
                    // non-blank portion basis such as "1 cup" is appended as " • 1 cup", while a
                    // blank one adds nothing.
                    Text(textFormat(language, "confidence", "value" to (item.confidence * 100).roundToInt()) + item.portionBasis.takeIf { it.isNotBlank() }?.let { " • $it" }.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                // The delete handler receives the scan id, image path and overall confidence
                // holders as well as the list.
                IconButton(onClick = { DeleteScanItemClick(items = items, index = index, model = model, currentScanId = currentScanId, currentImagePath = currentImagePath, overallConfidence = overallConfidence) }) { DeleteScanItemIcon(language) }
            }
            // The field shows the raw gramsText string and passes every keystroke to
            // GramsChangeHandler; no number is parsed here, and the Decimal keyboard only shapes
            // input.
            OutlinedTextField(value = item.gramsText, onValueChange = { GramsChangeHandler(gramsText = it, items = items, index = index, item = item) }, modifier = Modifier.fillMaxWidth(), label = { GramsFieldLabel(language) }, suffix = { GramsSuffix() }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
            // Calories are rounded to whole kcal, so 152.6 shows as 153, while the macros use
            // oneDecimal.
            Text("${item.calories.roundToInt()} kcal • ${text(language, "protein")} ${oneDecimal(item.protein)} g • ${text(language, "carbs")} ${oneDecimal(item.carbs)} g • ${text(language, "fat")} ${oneDecimal(item.fat)} g", fontWeight = FontWeight.SemiBold)
            Text("${text(language, "fiber")} ${oneDecimal(item.fiber)} g • ${text(language, "sugars")} ${oneDecimal(item.sugars)} g • ${text(language, "starches")} ${oneDecimal(item.starches)} g", style = MaterialTheme.typography.bodySmall)
            // Food water is rounded to whole millilitres, unlike the gram values above.
            Text("${text(language, "good_fats")} ${oneDecimal(item.goodFat)} g • ${text(language, "limit_fats")} ${oneDecimal(item.limitFat)} g • ${text(language, "food_water")} ${item.foodWaterMl.roundToInt()} ml", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
