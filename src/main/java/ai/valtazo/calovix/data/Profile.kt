/*
 * Holds a user's body measurements, activity level, goal and optional calorie and macro targets as
 * one immutable value.
 */
package ai.valtazo.calovix.data

/**
 * Every field has a default, so Profile() yields a complete starting value with onboardingComplete
 * false and no calorie or macro goals set.
 */
data class Profile(
    val name: String = "",
    val age: Int = 30,
    val sex: Sex = Sex.MALE,
    val heightCm: Double = 175.0,
    val weightKg: Double = 80.0,
    val goalWeightKg: Double = 75.0,
    val activityLevel: ActivityLevel = ActivityLevel.MODERATE,
    val goalType: GoalType = GoalType.LOSE,
    val calorieOverride: Int? = null,
    val proteinGoalG: Int? = null,
    val carbsGoalG: Int? = null,
    val fatGoalG: Int? = null,
    val onboardingComplete: Boolean = false,
)
