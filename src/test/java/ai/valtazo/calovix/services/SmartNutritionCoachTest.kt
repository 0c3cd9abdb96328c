/*
 * Drives SmartNutritionCoach.evaluate with fixed goals (2000 kcal, 100 g protein, 30 g fiber) and
 * a built day, then reads the gaps and suggestions it returns. The tests vary only protein, fiber,
 * calories, water and how many meals are logged. Suggestions come from the English food catalog.
 */
package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.DailyNutrition
import ai.valtazo.calovix.data.FoodCatalog
import ai.valtazo.calovix.data.MealType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SmartNutritionCoachTest {
    private val goals = NutritionGoals(2000, 100, 200, 60, 30)
    private val twoMeals = setOf(MealType.BREAKFAST, MealType.LUNCH)

    /**
     * Every day eats 600 kcal, burns 100 kcal in exercise and drinks 400 ml, so only protein and
     * fiber change between tests.
     */
    private fun day(protein: Double, fiber: Double) =
        DailyNutrition(600.0, protein, 50.0, 20.0, fiber, 10.0, 30.0, 10.0, 5.0, 100.0, exerciseCalories = 100, waterMl = 400)

    private fun advise(day: DailyNutrition, meals: Set<MealType>) =
        SmartNutritionCoach.evaluate(day, goals, 2000, meals, FoodCatalog.localized(AppLanguage.ENGLISH))

    /**
     * With one meal logged the gaps are still reported, but the coach stays inactive and suggests
     * nothing.
     */
    @Test fun oneMealGivesGapsButNoSuggestions() {
        val advice = advise(day(20.0, 5.0), setOf(MealType.BREAKFAST))
        // 100 g goal minus 20 g eaten leaves 80 g.
        assertEquals(80.0, advice.missingProteinG, 0.01)
        assertEquals(25.0, advice.missingFiberG, 0.01)
        assertEquals(1500, advice.missingWaterMl)
        // 2000 kcal minus 600 eaten plus 100 burned leaves 1500.
        assertEquals(1500, advice.remainingCalories)
        assertTrue(advice.suggestions.isEmpty())
        assertFalse(advice.active)
    }

    @Test fun proteinGapSuggestsProteinFoods() {
        // Protein is 80 g short while fiber is only 1 g short, so the coach puts protein first and
        // gives exactly three suggestions.
        val advice = advise(day(20.0, 29.0), twoMeals)
        assertTrue(advice.active)
        assertEquals(3, advice.suggestions.size)
        assertTrue(advice.suggestions.all { it.reason == CoachReason.PROTEIN })
    }

    @Test fun fiberGapSuggestsFiberFoods() {
        // The reverse: protein is 1 g short and fiber 25 g short, so all suggestions target fiber.
        val advice = advise(day(99.0, 5.0), twoMeals)
        assertTrue(advice.suggestions.isNotEmpty() && advice.suggestions.all { it.reason == CoachReason.FIBER })
    }

    @Test fun metGoalsReadAsZero() {
        // Eating 2500 kcal would leave 2000 - 2500 + 100 = -400 kcal, and all goals are passed,
        // yet every gap reads as zero, not negative.
        val advice = advise(day(150.0, 40.0).copy(calories = 2500.0, waterMl = 2500), twoMeals)
        assertEquals(listOf(0.0, 0.0), listOf(advice.missingProteinG, advice.missingFiberG))
        assertEquals(listOf(0, 0), listOf(advice.missingWaterMl, advice.remainingCalories))
    }
}
