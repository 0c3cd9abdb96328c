/*
 * Walks a new user through five steps in enum order: welcome, language, plan, tracking modules and
 * trial, with Back and Continue in a shared bottom bar. The chosen language, the modules and a
 * PlanDraft of typed plan values are held in composable state. The language is applied to both the
 * texts and the layout direction of these steps at once. PlanDraft.profile() turns the typed
 * strings into a Profile only when every number parses and is positive, and that result gates
 * Continue from the plan step on and feeds the calorie preview. Nothing is saved until the last
 * step hands the profile and updated preferences to completeOnboarding.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.ActivityLevel
import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.GoalType
import ai.valtazo.calovix.data.Profile
import ai.valtazo.calovix.data.Sex
import ai.valtazo.calovix.data.TrackingModule
import ai.valtazo.calovix.services.GoalCalculator
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// Declared in the order Continue walks them.
private enum class OnboardingStep { WELCOME, LANGUAGE, PLAN, TRACKING, TRIAL }

// Only Arabic is written right-to-left.
internal fun layoutDirectionFor(language: AppLanguage): LayoutDirection =
    if (language == AppLanguage.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr

// What the plan step has typed so far. profile() is null while a number is empty, not a number
// or not above zero, so no such value reaches the goal calculation or the saved profile.
private class PlanDraft {
    /**
     * Each field is Compose state, so typing recomposes the screen and profile() runs again on the
     * new text.
     */
    var name by mutableStateOf("")
    var age by mutableStateOf("")
    var height by mutableStateOf("")
    var weight by mutableStateOf("")
    var goalWeight by mutableStateOf("")
    var sex by mutableStateOf(Sex.MALE)
    var goal by mutableStateOf(GoalType.LOSE)
    var activity by mutableStateOf(ActivityLevel.MODERATE)

    /**
     * Each return null inside the argument list leaves profile() itself, so one bad number yields
     * no Profile; the name is only trimmed and may be empty.
     */
    fun profile(): Profile? {
        return Profile(
            name = name.trim(),
            age = wholeNumber(age) ?: return null,
            sex = sex,
            heightCm = decimalNumber(height) ?: return null,
            weightKg = decimalNumber(weight) ?: return null,
            goalWeightKg = decimalNumber(goalWeight) ?: return null,
            activityLevel = activity,
            goalType = goal,
        )
    }
}

/**
 * " 30 " gives 30, while "30.5", "0" and "-4" give null.
 */
private fun wholeNumber(value: String): Int? = value.trim().toIntOrNull()?.takeIf { it > 0 }

// Accepts "," as the decimal separator too.
private fun decimalNumber(value: String): Double? =
    value.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 && it.isFinite() }

@Composable
fun OnboardingScreen(vm: AppViewModel) {
    // Held here until the last step, which saves them all through completeOnboarding.
    val language = remember { mutableStateOf(vm.preferences.language) }
    // Starts from the modules already in the saved preferences.
    val modules = remember { mutableStateOf(vm.preferences.trackingModules) }
    val plan = remember { PlanDraft() }
    // Held with remember only, so the step starts at WELCOME whenever this composable enters
    // composition anew.
    var step by remember { mutableStateOf(OnboardingStep.WELCOME) }
    val lang = language.value
    // Recomputed on every recomposition from the current fields, and null while any number is
    // invalid.
    val draft = plan.profile()

    // CalovixApp sets the direction from the saved language only, so the choice made here is
    // applied here.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDirectionFor(lang)) {
        Scaffold(bottomBar = {
            Row(Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp)) {
                // No Back on the first step, so ordinal - 1 never drops below zero.
                if (step != OnboardingStep.WELCOME) {
                    // Steps move by ordinal, so the enum's declaration order is the step order;
                    // the enabled check below also relies on it through step < PLAN.
                    OutlinedButton(onClick = { step = OnboardingStep.entries[step.ordinal - 1] }) { Text(text(lang, "back")) }
                }
                // Pushes Continue to the far end of the row, which is the left side under
                // right-to-left layout.
                Spacer(Modifier.weight(1f))
                // From the plan step on, the button stays disabled while the plan has an invalid number.
                Button(
                    onClick = {
                        if (step != OnboardingStep.TRIAL) step = OnboardingStep.entries[step.ordinal + 1]
                        else if (draft != null) vm.completeOnboarding(draft, vm.preferences.copy(language = lang, trackingModules = modules.value))
                    },
                    enabled = step < OnboardingStep.PLAN || draft != null
                ) { Text(text(lang, if (step == OnboardingStep.TRIAL) "start_tracking" else "continue")) }
            }
        }) { inner ->
            val content = Modifier.padding(inner).padding(horizontal = 20.dp)
            when (step) {
                OnboardingStep.WELCOME -> StepColumn(content) {
                    Text(text(lang, "tagline"), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
                    StepTitle(text(lang, "welcome_title"), text(lang, "welcome_body"))
                }
                // The rows get the language state holder itself, and the whole screen reads its
                // value through lang.
                OnboardingStep.LANGUAGE -> {
                    val languages = AppLanguage.entries
                    // The key lambda reads each language's tag.
                    LazyColumn(content, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        item { StepTitle(text(lang, "choose_language"), text(lang, "language_body")) }
                        // Called from a lambda: the Compose compiler gives a class that implements a
                        // composable function type no working Function bridge.
                        items(
                            languages.size,
                            LanguageItemKey({ it.tag }, languages),
                            LanguageItemContentType(LanguageNullContentType, languages)
                        ) { LanguageItemContent(languages, language)(this, it) }
                    }
                }
                // The draft is remembered at screen level, not inside PlanFields, so typed values
                // survive moving Back and forward between steps.
                OnboardingStep.PLAN -> StepColumn(content) { PlanFields(plan, draft, lang) }
                OnboardingStep.TRACKING -> {
                    val all = TrackingModule.entries
                    LazyColumn(content, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        item { StepTitle(text(lang, "track_title"), text(lang, "track_body")) }
                        // Rows are keyed by the module's enum name and get both the modules state
                        // and the language state.
                        items(
                            all.size,
                            ModuleItemKey({ (it as TrackingModule).name }, all),
                            ModuleItemContentType(ModuleNullContentType, all)
                        ) { OnboardingItemContent(all, it, modules, language) }
                    }
                }
                OnboardingStep.TRIAL -> StepColumn(content) {
                    StepTitle(text(lang, "trial_title"), text(lang, "trial_body"))
                    Text(text(lang, "trial_setup_note"))
                    Text(text(lang, "trial_disclaimer"), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

@Composable
private fun PlanFields(plan: PlanDraft, draft: Profile?, lang: AppLanguage) {
    StepTitle(text(lang, "build_plan"), text(lang, "plan_calc_note"))
    OutlinedTextField(plan.name, { plan.name = it }, Modifier.fillMaxWidth(), label = { Text(text(lang, "name")) }, singleLine = true)
    // Age uses the number keyboard and whole-number validation; the measures below use the decimal
    // keyboard and also accept a comma.
    NumberField(plan.age, { plan.age = it }, text(lang, "age"), wholeNumber(plan.age) != null, KeyboardType.Number)
    // The sex choices have no heading, and their labels use the lower-cased enum name as the text
    // key.
    Choices(null, Sex.entries, plan.sex, { text(lang, it.name.lowercase()) }) { plan.sex = it }
    NumberField(plan.height, { plan.height = it }, text(lang, "height"), decimalNumber(plan.height) != null, KeyboardType.Decimal)
    NumberField(plan.weight, { plan.weight = it }, text(lang, "weight"), decimalNumber(plan.weight) != null, KeyboardType.Decimal)
    NumberField(plan.goalWeight, { plan.goalWeight = it }, text(lang, "goal_weight"), decimalNumber(plan.goalWeight) != null, KeyboardType.Decimal)
    // Label keys join a prefix with the lower-cased enum name, as in goal_ followed by the goal's
    // name.
    Choices(text(lang, "your_goal"), GoalType.entries, plan.goal, { text(lang, "goal_" + it.name.lowercase()) }) { plan.goal = it }
    Choices(text(lang, "activity_level"), ActivityLevel.entries, plan.activity, { text(lang, "activity_" + it.name.lowercase()) }) { plan.activity = it }
    // Shown once every number is valid, and recalculated as the user edits.
    if (draft != null) {
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text(text(lang, "suggested_target"), style = MaterialTheme.typography.labelLarge)
                // Computed from the same draft that gates Continue, on every recomposition of
                // these fields.
                Text(textFormat(lang, "calories_per_day", "value" to GoalCalculator.calculate(draft).calories), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
        }
    }
}

// An empty field is not marked, only one holding something that is not a valid number.
@Composable
private fun NumberField(value: String, onChange: (String) -> Unit, label: String, valid: Boolean, type: KeyboardType) {
    // A value of 0 or -5 is marked because the validators require a positive number, while an
    // empty field, though unmarked, still blocks Continue.
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(),
        label = { Text(label) },
        isError = value.isNotBlank() && !valid,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        singleLine = true
    )
}

@Composable
private fun <T> Choices(title: String?, options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    title?.let { Text(it, fontWeight = FontWeight.SemiBold) }
    // The whole row is selectable with the radio-button role, and the RadioButton gets a null
    // onClick, so the row is a single click target and is announced as one radio item.
    options.forEach { option ->
        Row(
            Modifier.fillMaxWidth().selectable(option == selected, role = Role.RadioButton) { onSelect(option) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(selected = option == selected, onClick = null)
            Spacer(Modifier.width(8.dp))
            Text(label(option))
        }
    }
}

@Composable
private fun StepColumn(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Only the plain steps use this scrolling column; the language and tracking steps use
    // LazyColumn, which must not sit inside a vertically scrolling parent.
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
}

@Composable
private fun StepTitle(title: String, body: String) {
    // Shared heading for every step: a bold title over body text in the muted onSurfaceVariant
    // color.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
