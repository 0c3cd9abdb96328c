/*
 * Checks GoalCalculator.calculate against hand-worked targets: the default profile, a small
 * profile that must stop at a 1200 kcal floor, and profiles whose own goals replace the computed
 * ones. Each case compares the whole NutritionGoals value, so every field must match exactly.
 */
package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.ActivityLevel
import ai.valtazo.calovix.data.GoalType
import ai.valtazo.calovix.data.Profile
import ai.valtazo.calovix.data.Sex
import org.junit.Assert.assertEquals
import org.junit.Test

class GoalCalculatorTest {
    @Test fun computesTargetAndMacrosFromProfile() {
        // 10*80 + 6.25*175 - 5*30 + 5 = 1748.75 kcal; x1.55 = 2711; -500 for LOSE.
        assertEquals(NutritionGoals(2211, 144, 242, 74, 31), GoalCalculator.calculate(Profile()))
    }

    @Test fun neverGoesBelowTheSafeMinimum() {
        // An older, light, sedentary woman on the fastest loss goal gives a low enough target that
        // only the 1200 kcal floor decides the result.
        val small = Profile(age = 70, sex = Sex.FEMALE, heightCm = 150.0, weightKg = 45.0,
            activityLevel = ActivityLevel.SEDENTARY, goalType = GoalType.LOSE_FAST)
        assertEquals(1200, GoalCalculator.calculate(small).calories)
    }

    @Test fun profileGoalsWin() {
        // Overriding calories and protein also changes the derived carbs, fat and fiber (195, 60,
        // 25 instead of 242, 74, 31), so those are worked out from 1800 kcal.
        assertEquals(NutritionGoals(1800, 120, 195, 60, 25), GoalCalculator.calculate(Profile(calorieOverride = 1800, proteinGoalG = 120)))
        // Setting carbs and fat leaves calories, protein and fiber at the default profile's
        // values.
        assertEquals(NutritionGoals(2211, 144, 100, 50, 31), GoalCalculator.calculate(Profile(carbsGoalG = 100, fatGoalG = 50)))
    }
}
