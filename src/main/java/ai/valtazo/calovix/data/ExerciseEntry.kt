/*
 * Records one exercise session for a date, with whole-number minutes and calories burned.
 */
package ai.valtazo.calovix.data

data class ExerciseEntry(
    val id: String,
    val date: String,
    val name: String,
    val minutes: Int,
    val caloriesBurned: Int,
)
