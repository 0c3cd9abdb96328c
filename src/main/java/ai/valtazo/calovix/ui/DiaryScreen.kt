/*
 * Shows the selected day's diary: the shared day row on top, then one card per meal type listing
 * each entry with a delete button, then a card with the day's totals, and an exercise card when
 * the activity module is on. Every list is filtered by comparing each record's date string with
 * vm.selectedDate.toString(), so all cards follow the day that DayNavigation sets. Adding food is
 * handed back to the caller through onAddMeal with the card's meal type. Deleting food and adding
 * or deleting exercises call the view model directly.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.data.SubscriptionTier
import ai.valtazo.calovix.data.TrackingModule
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

@Composable
fun DiaryScreen(vm: AppViewModel, modifier: Modifier = Modifier, onAddMeal: (MealType) -> Unit) {
    val language = vm.preferences.language
    // On Free, visibleDiaryEntries already drops days older than the last 7.
    val entries = vm.visibleDiaryEntries().filter { it.date == vm.selectedDate.toString() }
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        DayNavigation(vm)
        // The note appears only when effectiveTier is FREE, and the day's entries are still listed
        // below it.
        if (vm.effectiveTier == SubscriptionTier.FREE) {
            Text(text(language, "free_diary_history"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // An empty day shows this message but still draws every meal card at 0 kcal, each with its
        // add button, so food can be logged from here.
        if (entries.isEmpty()) {
            Text(text(language, "no_entries"), fontWeight = FontWeight.Bold)
            Text(text(language, "no_entries_body"))
        }
        // Cards follow MealType.entries in declaration order, and each meal gets a card even when
        // it has no items.
        MealType.entries.forEach { meal ->
            val items = entries.filter { it.meal == meal }
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Row {
                        // The label key is the enum name lowercased, so a constant X looks up "x".
                        Text(text(language, meal.name.lowercase()), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        // Calories are summed as doubles and rounded once, so entries of 120.4 and
                        // 80.4 show 201 kcal rather than 200 from rounding each one.
                        Text("${items.sumOf { it.calories }.roundToInt()} kcal")
                    }
                    items.forEach { entry ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(entry.foodName)
                                // Servings keep at most one decimal through amountText, so 1.25
                                // shows as 1.3, while the entry's calories are rounded to whole
                                // kcal.
                                Text("${amountText(entry.servings)} × ${entry.servingLabel} • ${entry.calories.roundToInt()} kcal", style = MaterialTheme.typography.bodySmall)
                            }
                            // Removal passes the entry's id, not its position in the filtered
                            // list.
                            IconButton(onClick = { vm.removeFood(entry.id) }) { Icon(Icons.Default.Delete, contentDescription = text(language, "remove")) }
                        }
                    }
                    // The caller gets this card's meal type and decides where adding food leads.
                    TextButton(onClick = { onAddMeal(meal) }) { Text(text(language, "add_food")) }
                }
            }
        }
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text(text(language, "daily_total"), fontWeight = FontWeight.Bold)
                // The totals cover all of the day's entries across meals; calories are rounded to
                // whole kcal and the macros to one decimal.
                Text("${entries.sumOf { it.calories }.roundToInt()} kcal • ${text(language, "protein")} ${amountText(entries.sumOf { it.protein })} g • " +
                    "${text(language, "carbs")} ${amountText(entries.sumOf { it.carbs })} g • ${text(language, "fat")} ${amountText(entries.sumOf { it.fat })} g")
            }
        }
        // The card is composed only while ACTIVITY is among the preferred tracking modules.
        if (TrackingModule.ACTIVITY in vm.preferences.trackingModules) ExerciseCard(vm)
    }
}

@Composable
private fun ExerciseCard(vm: AppViewModel) {
    val language = vm.preferences.language
    // The three inputs are kept as raw text in rememberSaveable, so typed values survive
    // recreation and are parsed only when Add is pressed.
    var name by rememberSaveable { mutableStateOf("") }
    var minutes by rememberSaveable { mutableStateOf("") }
    var calories by rememberSaveable { mutableStateOf("") }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(text(language, "exercise"), fontWeight = FontWeight.Bold)
            Text(text(language, "module_activity_desc"), style = MaterialTheme.typography.bodySmall)
            // Exercises use the same date-string match as the diary, so they follow the selected
            // day.
            vm.exercises.filter { it.date == vm.selectedDate.toString() }.forEach { exercise ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${exercise.name} • ${exercise.minutes} min • ${exercise.caloriesBurned} kcal", Modifier.weight(1f))
                    IconButton(onClick = { vm.removeExercise(exercise.id) }) { Icon(Icons.Default.Delete, contentDescription = text(language, "remove")) }
                }
            }
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(text(language, "name")) }, singleLine = true)
            Row {
                // The number keyboard only suggests digits, so the text is still checked when Add
                // is pressed.
                OutlinedTextField(minutes, { minutes = it }, Modifier.weight(1f), label = { Text(text(language, "minutes")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
                OutlinedTextField(calories, { calories = it }, Modifier.weight(1f), label = { Text(text(language, "calories")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            }
            // Add needs a non-blank name, whole minutes above 0 and whole calories of 0 or more;
            // for example, minutes "0", calories "-5" or calories "12.5" save nothing and keep the
            // fields as typed.
            TextButton(onClick = {
                val m = minutes.trim().toIntOrNull()?.takeIf { it > 0 }
                val kcal = calories.trim().toIntOrNull()?.takeIf { it >= 0 }
                if (name.isNotBlank() && m != null && kcal != null) {
                    // The name is trimmed before saving, and the fields are cleared only after a
                    // successful add.
                    vm.addExercise(name.trim(), m, kcal)
                    name = ""; minutes = ""; calories = ""
                }
            }) { Text(text(language, "add")) }
        }
    }
}
