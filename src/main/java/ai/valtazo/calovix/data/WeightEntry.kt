/*
 * One weight reading in kilograms, keyed by a date string.
 */
package ai.valtazo.calovix.data

data class WeightEntry(val date: String, val kg: Double)
