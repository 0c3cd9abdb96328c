package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.ActivityLevel
import ai.valtazo.calovix.data.GoalType
import ai.valtazo.calovix.data.Profile
import ai.valtazo.calovix.data.Sex
import kotlin.math.roundToInt

/** Daily targets: kcal and grams. */
data class NutritionGoals(val calories: Int, val proteinG: Int, val carbsG: Int, val fatG: Int, val fiberG: Int)

/**
 * Mifflin-St Jeor resting energy times the activity factor plus the goal adjustment, never below
 * 1200 kcal (female) or 1500 kcal (male). Macros follow from the calories: protein 1.8 g/kg, fat
 * 30 % of kcal, carbs the rest, fiber 14 g per 1000 kcal. Goals set in the profile win.
 */
object GoalCalculator {
    fun calculate(profile: Profile): NutritionGoals {
        val male = profile.sex == Sex.MALE
        val bmr = 10 * profile.weightKg + 6.25 * profile.heightCm - 5 * profile.age + if (male) 5 else -161
        val factor = when (profile.activityLevel) {
            ActivityLevel.SEDENTARY -> 1.2
            ActivityLevel.LIGHT -> 1.375
            ActivityLevel.MODERATE -> 1.55
            ActivityLevel.ACTIVE -> 1.725
            ActivityLevel.VERY_ACTIVE -> 1.9
        }
        val adjustment = when (profile.goalType) {
            GoalType.LOSE_FAST -> -750
            GoalType.LOSE -> -500
            GoalType.MAINTAIN -> 0
            GoalType.GAIN -> 300
            GoalType.GAIN_FAST -> 500
        }
        val calories = profile.calorieOverride?.takeIf { it > 0 }
            ?: ((bmr * factor).roundToInt() + adjustment).coerceAtLeast(if (male) 1500 else 1200)
        val protein = profile.proteinGoalG ?: (profile.weightKg * 1.8).roundToInt().coerceAtLeast(0)
        val fat = profile.fatGoalG ?: (calories * 0.3 / 9).roundToInt()
        val carbs = profile.carbsGoalG ?: ((calories - protein * 4 - fat * 9) / 4).coerceAtLeast(0)
        return NutritionGoals(calories, protein, carbs, fat, (calories * 14 / 1000.0).roundToInt())
    }
}
