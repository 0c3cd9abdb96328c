package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.Sex
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.TextStyle
import kotlin.math.roundToInt

// BMI is kg / m²; body fat follows Deurenberg: 1.2 × BMI + 0.23 × age − 10.8 × (1 for male) − 5.4.
private class BodyComposition(weightKg: Double, heightCm: Double, age: Int, sex: Sex) {
    val bmi = weightKg / ((heightCm / 100) * (heightCm / 100))
    val bodyFatPercent = (1.2 * bmi + 0.23 * age - 10.8 * (if (sex == Sex.MALE) 1 else 0) - 5.4).coerceIn(0.0, 100.0)
    val leanMassKg = weightKg * (1 - bodyFatPercent / 100)
}

// Averages only the days with a value, so days before tracking began do not pull the mean down.
private fun averageOfLogged(values: List<Number>): Double =
    values.map { it.toDouble() }.filter { it > 0 }.takeIf { it.isNotEmpty() }?.average() ?: 0.0

@Composable
fun ProgressScreen(vm: AppViewModel, modifier: Modifier, onBack: () -> Unit) {
    val lang = vm.preferences.language
    val locale = localeFor(lang)
    var showPaywall by remember { mutableStateOf(false) }
    val today = LocalDate.now()
    val days = (6 downTo 0).map { today.minusDays(it.toLong()) }
    val week = days.map { vm.nutritionFor(it) }
    val dayLabels = days.map { it.dayOfWeek.getDisplayName(TextStyle.SHORT, locale) }
    fun format(value: Double, digits: Int = 1) = String.format(locale, "%.${digits}f", value)

    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        BackHeader(text(lang, "progress"), text(lang, "back"), onBack)

        val consumed = week.sumOf { it.calories }
        val burned = week.sumOf { it.exerciseCalories }
        TitledCard(text(lang, "consumed_vs_burned")) {
            Text("${text(lang, "consumed")}: ${consumed.roundToInt()} kcal")
            Text("${text(lang, "burned")}: $burned kcal")
            Text("${text(lang, "net")}: ${(consumed - burned).roundToInt()} kcal")
        }
        TitledCard(text(lang, "seven_day_trend")) {
            WeekBars(week.map { it.calories }, dayLabels, CalovixColors.Energy)
        }
        TitledCard(text(lang, "seven_day_averages")) {
            Text(textFormat(lang, "calories_per_day", "value" to averageOfLogged(week.map { it.calories }).roundToInt()))
            Text(textFormat(lang, "steps_per_day", "value" to averageOfLogged(week.map { it.steps }).roundToInt()))
            val sleep = averageOfLogged(week.map { it.sleepMinutes }).roundToInt()
            Text(textFormat(lang, "sleep_per_night", "hours" to sleep / 60, "minutes" to sleep % 60))
        }

        val weights = vm.weights.sortedWith(WeightEntryDateComparator())
        TitledCard(text(lang, "weight_trend")) {
            if (weights.isEmpty()) {
                Text(text(lang, "weight_empty"))
            } else {
                val recent = weights.takeLast(7)
                WeekBars(recent.map { it.kg }, recent.map { it.date.takeLast(5) }, CalovixColors.Blue)
                Text("${text(lang, "weight_tracking")}: ${format(weights.last().kg)} kg", fontWeight = FontWeight.SemiBold)
            }
            Text("${text(lang, "goal_weight")}: ${format(vm.profile.goalWeightKg)}")
        }

        val profile = vm.profile
        val body = BodyComposition(weights.lastOrNull()?.kg ?: profile.weightKg, profile.heightCm, profile.age, profile.sex)
        val male = profile.sex == Sex.MALE
        TitledCard(text(lang, "body_composition")) {
            Text("${text(lang, "bmi")}: ${format(body.bmi)}", fontWeight = FontWeight.SemiBold)
            Text("${text(lang, "body_fat_est")}: ${format(body.bodyFatPercent)} %")
            Text("${text(lang, "lean_mass_est")}: ${format(body.leanMassKg)} kg")
            // General adult reference ranges by sex, shown as text only.
            Text("${text(lang, "body_fat_reference")}: ${if (male) "10–20 %" else "18–28 %"}")
            Text("${text(lang, "body_water_reference")}: ${if (male) "50–65 %" else "45–60 %"}")
            Text("${text(lang, "muscle_reference")}: ${if (male) "33–39 %" else "24–30 %"}")
            Text(text(lang, "body_composition_note"), style = MaterialTheme.typography.bodySmall)
        }

        if (vm.premiumPlusFeatureAvailable()) {
            TitledCard(text(lang, "steps")) { WeekBars(week.map { it.steps }, dayLabels, CalovixColors.Steps) }
            TitledCard(text(lang, "sleep_hours")) { WeekBars(week.map { it.sleepMinutes / 60.0 }, dayLabels, CalovixColors.Sleep) }
            TitledCard(text(lang, "macros")) {
                Text("${text(lang, "protein")}: ${averageOfLogged(week.map { it.protein }).roundToInt()} g")
                Text("${text(lang, "carbs")}: ${averageOfLogged(week.map { it.carbs }).roundToInt()} g")
                Text("${text(lang, "fat")}: ${averageOfLogged(week.map { it.fat }).roundToInt()} g")
            }
        } else {
            TitledCard(text(lang, "premium_required")) {
                Text(text(lang, "advanced_trends_desc"))
                Button(onClick = { showPaywall = true }) { Text(text(lang, "view_premium_plus")) }
            }
        }
    }
    if (showPaywall) PaywallDialog(vm) { showPaywall = false }
}

// Screen title with a back button; the icon has no description, so the button carries the label.
@Composable
internal fun BackHeader(title: String, backLabel: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(
            onClick = onBack,
            modifier = Modifier.semantics { contentDescription = backLabel },
            content = ScreenIcons.chevronLeftIcon
        )
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun TitledCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

// Bars scaled to the largest value; a zero day keeps a thin line so the day stays visible.
@Composable
private fun WeekBars(values: List<Number>, labels: List<String>, color: Color) {
    val max = values.maxOfOrNull { it.toDouble() }?.takeIf { it > 0 } ?: 1.0
    Row(Modifier.fillMaxWidth().height(120.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Bottom) {
        values.forEachIndexed { index, value ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier.width(18.dp).height((value.toDouble() / max * 96).coerceAtLeast(2.0).dp)
                        .background(color, RoundedCornerShape(4.dp))
                )
                Text(labels[index], style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
