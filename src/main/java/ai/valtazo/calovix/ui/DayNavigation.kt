package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlin.math.roundToInt

// Day row shared by Home and Diary: a day back, the selected day, a day forward (never past
// today) and a jump back to today.
@Composable
internal fun DayNavigation(vm: AppViewModel) {
    val language = vm.preferences.language
    val today = LocalDate.now()
    val date = vm.selectedDate
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { vm.setDate(date.minusDays(1)) }, content = ScreenIcons.chevronLeftIcon)
        val label = if (date == today) text(language, "today")
        else date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(localeFor(language)))
        Text(label, Modifier.weight(1f), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        if (date < today) TextButton(onClick = { vm.setDate(today) }) { Text(text(language, "today")) }
        IconButton(onClick = { vm.setDate(date.plusDays(1)) }, enabled = date < today, content = ScreenIcons.chevronRightIcon)
    }
}

// Typed decimals accept "," as the separator; blank, non-numeric, NaN and infinite input give null.
internal fun decimalInput(value: String): Double? =
    value.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() }

// One decimal at most: 12.0 shows as "12", 12.46 as "12.5".
internal fun amountText(value: Double): String {
    val rounded = (value * 10).roundToInt() / 10.0
    return if (rounded % 1.0 == 0.0) rounded.toInt().toString() else rounded.toString()
}
