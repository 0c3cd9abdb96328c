/*
 * Builds the home dashboard for the selected day: the day row, a refresh row, the plan, calories
 * left, macros, a scan shortcut, meals and coach advice, then water, weight and wellness cards
 * that appear only when their tracking modules are on, and finally a detailed nutrients card. One
 * DailyNutrition value, taken from vm.nutritionFor() with its water replaced by vm.waterMl, feeds
 * the calorie, macro, water and nutrient cards. Meals and the single fats are read again from
 * vm.diary for the selected date. Navigation leaves through the onScan, onAddMeal and onProfile
 * callbacks, while logging water, weight and wellness calls the view model. Input fields keep raw
 * text in rememberSaveable and turn it into numbers only when their button is pressed.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.DailyNutrition
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.data.SubscriptionTier
import ai.valtazo.calovix.data.TrackingModule
import ai.valtazo.calovix.services.NutritionGoals
import ai.valtazo.calovix.services.SmartNutritionAdvice
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

@Composable
fun HomeScreen(vm: AppViewModel, modifier: Modifier = Modifier, onScan: () -> Unit, onAddMeal: (MealType) -> Unit, onProfile: () -> Unit) {
    val language = vm.preferences.language
    val modules = vm.preferences.trackingModules
    // The context is read during composition because the click lambda passed to refreshHome cannot
    // read composition locals.
    val context = LocalContext.current
    // nutritionFor reads logged water from storage; vm.waterMl is read here so the screen follows addWater.
    val day = vm.nutritionFor().copy(waterMl = vm.waterMl)
    val refreshMessage = vm.homeRefreshMessage
    // The effect restarts whenever the message changes, so only "refreshed" is cleared after 2
    // seconds. A newer message cancels the pending delay, and any other message stays until the
    // view model replaces it.
    LaunchedEffect(refreshMessage) {
        if (refreshMessage == "refreshed") {
            delay(2_000)
            vm.clearHomeRefreshMessage()
        }
    }
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        DayNavigation(vm)
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { vm.refreshHome(context) }) { Text(text(language, "refresh")) }
            // The message value itself is used as the text key.
            refreshMessage?.let { Text(text(language, it), style = MaterialTheme.typography.bodySmall) }
        }
        PlanCard(vm, onProfile)
        HomeCard {
            // Exercise calories go back into the budget: with a goal of 2000, 1850.6 kcal eaten
            // (rounded to 1851) and 300 burned, 449 kcal are left.
            val left = vm.goals.calories - day.calories.roundToInt() + day.exerciseCalories
            Text(text(language, "calories_left"), fontWeight = FontWeight.Bold)
            // Only a negative value takes the error color; 0 keeps the default.
            Text("$left kcal", style = MaterialTheme.typography.headlineMedium, color = if (left < 0) MaterialTheme.colorScheme.error else Color.Unspecified)
            NutrientLine(text(language, "consumed"), "${day.calories.roundToInt()} kcal")
            NutrientLine(text(language, "burned"), "${day.exerciseCalories} kcal")
            // Net is rounded food minus burned calories, so the same numbers give 1551 kcal.
            NutrientLine(text(language, "net"), "${day.calories.roundToInt() - day.exerciseCalories} kcal")
        }
        MacrosCard(language, day, vm.goals)
        HomeCard {
            Text(text(language, "quick_scan"), fontWeight = FontWeight.Bold)
            Text(text(language, "quick_scan_body"), style = MaterialTheme.typography.bodySmall)
            Button(onClick = onScan) { Text(text(language, "scan_now")) }
        }
        MealsCard(vm, onAddMeal)
        // The showWater flag lets the coach hide water advice while the water module is off.
        CoachCard(language, vm.dailyCoachAdvice(), TrackingModule.WATER in modules)
        if (TrackingModule.WATER in modules) WaterCard(vm, day)
        if (TrackingModule.WEIGHT in modules) WeightCard(vm)
        // The card appears when either steps or sleep is on, and inside it draws only the enabled
        // parts.
        if (TrackingModule.STEPS in modules || TrackingModule.SLEEP in modules) WellnessCard(vm, onProfile)
        NutrientsCard(vm, day)
    }
}

@Composable
private fun HomeCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
    }
}

@Composable
private fun NutrientLine(label: String, value: String) {
    // The label takes the remaining width, which pushes the value to the end of the row.
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun PlanCard(vm: AppViewModel, onProfile: () -> Unit) {
    val language = vm.preferences.language
    // An active trial overrides the tier, so the label shows "trial" whatever effectiveTier is.
    // The when expression has no else branch, so any new SubscriptionTier constant must be mapped
    // here before this compiles.
    val plan = if (vm.trialActive) "trial" else when (vm.effectiveTier) {
        SubscriptionTier.FREE -> "free"
        SubscriptionTier.PREMIUM -> "premium"
        SubscriptionTier.PREMIUM_YEARLY -> "premium_yearly"
        SubscriptionTier.PREMIUM_PLUS -> "premium_plus"
        SubscriptionTier.YEARLY -> "yearly"
    }
    Card(onClick = onProfile, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(text(language, "current_plan"), style = MaterialTheme.typography.bodySmall)
                Text(text(language, plan), fontWeight = FontWeight.Bold)
            }
            // The days-left count appears only during a trial.
            if (vm.trialActive) Text("${vm.subscription.trialDaysRemaining()} ${text(language, "days_left")}")
        }
    }
}

// A TARGET shows as met once reached; a LIMIT turns to the error color only when passed.
@Composable
private fun GoalBar(label: String, value: Double, goal: Int, behavior: MacroGoalBehavior) {
    // With a carbs LIMIT of 250, 251 g turns red and 250 g stays primary. With a protein TARGET of
    // 120, 120 g already shows the success color.
    val color = when {
        behavior == MacroGoalBehavior.LIMIT && value > goal -> MaterialTheme.colorScheme.error
        behavior == MacroGoalBehavior.TARGET && value >= goal -> CalovixColors.Success
        else -> MaterialTheme.colorScheme.primary
    }
    NutrientLine(label, "${amountText(value)} / $goal g")
    // Progress is clamped to 0..1, so an exceeded goal keeps a full bar, and a goal of 0 or less
    // gives an empty bar instead of dividing by it.
    LinearProgressIndicator(progress = { if (goal > 0) (value / goal).toFloat().coerceIn(0f, 1f) else 0f }, modifier = Modifier.fillMaxWidth(), color = color)
}

@Composable
private fun MacrosCard(language: AppLanguage, day: DailyNutrition, goals: NutritionGoals) = HomeCard {
    Text(text(language, "macros"), fontWeight = FontWeight.Bold)
    // Protein counts as a TARGET, while carbs and fat below count as LIMITs.
    GoalBar(text(language, "protein"), day.protein, goals.proteinG, MacroGoalBehavior.TARGET)
    GoalBar(text(language, "carbs"), day.carbs, goals.carbsG, MacroGoalBehavior.LIMIT)
    GoalBar(text(language, "fat"), day.fat, goals.fatG, MacroGoalBehavior.LIMIT)
}

@Composable
private fun NutrientsCard(vm: AppViewModel, day: DailyNutrition) = HomeCard {
    val language = vm.preferences.language
    // DailyNutrition keeps only good and limit fat, so the single fats are summed from the day's entries.
    val entries = vm.diary.filter { it.date == vm.selectedDate.toString() }
    Text(text(language, "today_nutrients"), fontWeight = FontWeight.Bold)
    // Fiber is a TARGET, so reaching the goal shows as met.
    GoalBar(text(language, "fiber"), day.fiber, vm.goals.fiberG, MacroGoalBehavior.TARGET)
    Text(text(language, "carb_breakdown"), fontWeight = FontWeight.SemiBold)
    // The sugar, starch and fat-quality lines show amounts only, with no goal or bar.
    NutrientLine(text(language, "sugars"), "${amountText(day.sugars)} g")
    NutrientLine(text(language, "starches"), "${amountText(day.starches)} g")
    Text(text(language, "fat_breakdown"), fontWeight = FontWeight.SemiBold)
    NutrientLine(text(language, "good_fats"), "${amountText(day.goodFat)} g")
    NutrientLine(text(language, "limit_fats"), "${amountText(day.limitFat)} g")
    NutrientLine(text(language, "saturated_fat"), "${amountText(entries.sumOf { it.saturatedFat })} g")
    NutrientLine(text(language, "trans_fat"), "${amountText(entries.sumOf { it.transFat })} g")
    NutrientLine(text(language, "unsaturated_fat"), "${amountText(entries.sumOf { it.unsaturatedFat })} g")
    Text(text(language, "fat_quality_note"), style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun MealsCard(vm: AppViewModel, onAddMeal: (MealType) -> Unit) = HomeCard {
    val language = vm.preferences.language
    // Meals are read from vm.diary by date string, and every meal type gets a row even when it is
    // empty.
    val entries = vm.diary.filter { it.date == vm.selectedDate.toString() }
    MealType.entries.forEach { meal ->
        val items = entries.filter { it.meal == meal }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(text(language, meal.name.lowercase()), fontWeight = FontWeight.SemiBold)
                // Food names are joined with the default ", " separator, and the line appears only
                // when the meal has items.
                if (items.isNotEmpty()) Text(items.joinToString { it.foodName }, style = MaterialTheme.typography.bodySmall)
            }
            Text("${items.sumOf { it.calories }.roundToInt()} kcal")
            // The plus button hands this row's meal type to onAddMeal.
            IconButton(onClick = { onAddMeal(meal) }) { Icon(Icons.Default.Add, contentDescription = text(language, "add_food")) }
        }
    }
}

@Composable
private fun CoachCard(language: AppLanguage, advice: SmartNutritionAdvice, showWater: Boolean) = HomeCard {
    // Missing amounts are rounded to whole grams before the checks, so 0.4 g of missing protein
    // counts as 0 and hides its line.
    val protein = advice.missingProteinG.roundToInt()
    val fiber = advice.missingFiberG.roundToInt()
    Row(verticalAlignment = Alignment.CenterVertically) {
        ScreenIcons.autoAwesomeIcon()
        Spacer(Modifier.width(8.dp))
        Text(coachText(language, "coach_title"), fontWeight = FontWeight.Bold)
    }
    Text(coachText(language, "coach_intro"), style = MaterialTheme.typography.bodySmall)
    if (protein > 0) Text(coachTextFormat(language, "protein_remaining", "value" to protein))
    if (fiber > 0) Text(coachTextFormat(language, "fiber_remaining", "value" to fiber))
    if (showWater && advice.missingWaterMl > 0) Text(coachTextFormat(language, "water_remaining", "value" to advice.missingWaterMl))
    // "On track" needs protein and fiber both at exactly 0 after rounding, and water is not
    // considered.
    if (protein == 0 && fiber == 0) Text(coachText(language, "coach_on_track"), color = CalovixColors.Success)
    if (advice.suggestions.isNotEmpty()) {
        Text(coachText(language, "coach_suggestions"), fontWeight = FontWeight.SemiBold)
        // The reason key is "reason_" plus the enum name lowercased, so a reason constant X looks
        // up "reason_x".
        advice.suggestions.forEach { Text("• ${it.food.name} — ${coachText(language, "reason_" + it.reason.name.lowercase())}") }
    }
    Text(coachText(language, "coach_note"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

@Composable
private fun WaterCard(vm: AppViewModel, day: DailyNutrition) = HomeCard {
    val language = vm.preferences.language
    val goal = vm.preferences.waterGoalMl
    var input by rememberSaveable { mutableStateOf("") }
    Text(text(language, "water_today"), fontWeight = FontWeight.Bold)
    NutrientLine(text(language, "hydration_today"), "${day.totalHydrationMl} / $goal ml")
    // The goal is raised to at least 1 before dividing, and the fraction is clamped, so 1800 of
    // 2000 fills 0.9 of the bar and anything over the goal fills it.
    LinearProgressIndicator(progress = { (day.totalHydrationMl.toFloat() / goal.coerceAtLeast(1)).coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth(), color = CalovixColors.Water)
    NutrientLine(text(language, "logged_water"), "${day.waterMl} ml")
    NutrientLine(text(language, "food_water"), "${day.foodWaterMl.roundToInt()} ml")
    NutrientLine(text(language, "total_hydration"), "${day.totalHydrationMl} ml")
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(input, { input = it }, Modifier.weight(1f), label = { Text(text(language, "add_water_ml")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        // Only whole numbers above 0 are added: "250" adds 250 ml and clears the field, while "0"
        // or "250.5" keeps the text and adds nothing.
        TextButton(onClick = {
            input.trim().toIntOrNull()?.takeIf { it > 0 }?.let { vm.addWater(it); input = "" }
        }) { Text(text(language, "add")) }
    }
}

@Composable
private fun WeightCard(vm: AppViewModel) = HomeCard {
    val language = vm.preferences.language
    var input by rememberSaveable { mutableStateOf("") }
    Text(text(language, "weight_tracking"), fontWeight = FontWeight.Bold)
    // The shown weight is the last one in list order whose date string is not after the selected
    // date's ISO string. If none matches, no weight line is drawn.
    vm.weights.lastOrNull { it.date <= vm.selectedDate.toString() }?.let { Text("${amountText(it.kg)} kg", style = MaterialTheme.typography.titleLarge) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(input, { input = it }, Modifier.weight(1f), label = { Text(text(language, "log_weight_kg")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true)
        TextButton(onClick = {
            decimalInput(input)?.takeIf { it > 0 }?.let { vm.addWeight(it); input = "" }
        }) { Text(text(language, "save")) }
    }
}

@Composable
private fun WellnessCard(vm: AppViewModel, onProfile: () -> Unit) {
    val language = vm.preferences.language
    // Without the premium-plus feature, a clickable notice leads to the profile, and the early
    // return skips the inputs and their saved state.
    if (!vm.premiumPlusFeatureAvailable()) {
        Card(onClick = onProfile, modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text(text(language, "premium_required"), fontWeight = FontWeight.Bold)
                Text(text(language, "premium_required_body"), style = MaterialTheme.typography.bodySmall)
            }
        }
        return
    }
    val modules = vm.preferences.trackingModules
    val entry = vm.wellnessFor()
    var steps by rememberSaveable { mutableStateOf("") }
    var hours by rememberSaveable { mutableStateOf("") }
    var minutes by rememberSaveable { mutableStateOf("") }
    // The stored "Manual" source is translated for display, while any other source name is shown
    // as stored.
    val source = { s: String -> if (s == "Manual") text(language, "manual") else s }
    HomeCard {
        if (TrackingModule.STEPS in modules) {
            NutrientLine("${text(language, "steps_today")} • ${source(entry.stepsSource)}", "${entry.steps} / ${vm.preferences.stepGoal}")
        }
        if (TrackingModule.SLEEP in modules) {
            // Minutes are split by integer division, so 450 reads "7h 30m".
            NutrientLine("${text(language, "sleep_last_night")} • ${source(entry.sleepSource)}", "${entry.sleepMinutes / 60}h ${entry.sleepMinutes % 60}m")
        }
        Text(text(language, "manual"), fontWeight = FontWeight.SemiBold)
        if (TrackingModule.STEPS in modules) {
            OutlinedTextField(steps, { steps = it }, Modifier.fillMaxWidth(), label = { Text(text(language, "steps")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        }
        if (TrackingModule.SLEEP in modules) Row {
            OutlinedTextField(hours, { hours = it }, Modifier.weight(1f), label = { Text(text(language, "sleep_hours")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            OutlinedTextField(minutes, { minutes = it }, Modifier.weight(1f), label = { Text(text(language, "sleep_minutes")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
        }
        // For example, 7 hours with blank minutes gives 420, and 23 h 61 m gives 1441, which is
        // over 1,440, so sleep is dropped while valid steps can still be saved.
        TextButton(onClick = {
            val newSteps = steps.trim().toIntOrNull()?.takeIf { it >= 0 }
            // A blank sleep field counts as 0 beside a filled one; any non-numeric field drops the sleep value.
            val h = hours.trim().ifEmpty { "0" }.toIntOrNull()
            val m = minutes.trim().ifEmpty { "0" }.toIntOrNull()
            val sleep = if (hours.isBlank() && minutes.isBlank() || h == null || m == null || h < 0 || m < 0) null
            else (h * 60 + m).takeIf { it <= 1_440 }
            if (newSteps != null || sleep != null) {
                // Each source is "Manual" only for a value being saved here and null for the
                // other.
                vm.updateWellness(steps = newSteps, sleepMinutes = sleep, stepsSource = newSteps?.let { "Manual" }, sleepSource = sleep?.let { "Manual" })
                // All three fields clear after any save, including one that failed to parse beside
                // a valid one.
                steps = ""; hours = ""; minutes = ""
            }
        }) { Text(text(language, "save")) }
    }
}
