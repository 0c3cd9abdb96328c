/*
 * Daily steps and sleep minutes, each with a source label defaulting to Manual.
 */
package ai.valtazo.calovix.data

data class WellnessEntry(
    val date: String,
    val steps: Int = 0,
    val sleepMinutes: Int = 0,
    val sleepSource: String = "Manual",
    val stepsSource: String = "Manual",
)
