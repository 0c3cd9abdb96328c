/*
 * Builds a WellnessEntry dated with today's local date as an ISO yyyy-MM-dd string, leaving every
 * other field at its constructor default.
 */
package ai.valtazo.calovix.data

import java.time.LocalDate

fun defaultWellnessForToday(): WellnessEntry = WellnessEntry(date = LocalDate.now().toString())
