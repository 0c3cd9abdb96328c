/*
 * Works out how far a day's intake falls short of its protein, fiber, water and calorie goals, and
 * suggests foods to close those gaps. Suggestions appear only once at least two distinct meal
 * types are logged. evaluate computes the gaps and picks an order of preferred food ids from the
 * two fixed lists, based on which gaps are large. It keeps the catalog foods that fit the
 * remaining calories, ranks them with score, and tags the top three with a reason. No state is
 * kept between calls.
 */
package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.DailyNutrition
import ai.valtazo.calovix.data.FoodItem
import ai.valtazo.calovix.data.MealType
import kotlin.math.max
import kotlin.math.min

object SmartNutritionCoach {

    /**
     * These ids are matched against FoodItem.id, and ids missing from the catalog are skipped.
     * List order only sets the candidate order before scoring.
     */
    private val proteinPreferred = listOf(
        "chicken", "turkey", "tuna", "greek_yogurt", "cottage", "egg",
        "lentils", "beans", "salmon"
    )

    private val fiberPreferred = listOf(
        "lentils", "beans", "oats", "broccoli", "apple", "avocado",
        "almonds", "bread", "blueberries", "strawberries"
    )

    fun evaluate(
        day: DailyNutrition,
        goals: NutritionGoals,
        waterGoalMl: Int,
        distinctMeals: Set<MealType>,
        localizedFoods: List<FoodItem>
    ): SmartNutritionAdvice {
        val proteinGap = max(0.0, goals.proteinG - day.protein)
        val fiberGap = max(0.0, goals.fiberG - day.fiber)
        val hydrationGap = max(0, waterGoalMl - day.totalHydrationMl)
        // Exercise calories are subtracted before comparing. For example, a goal of 2000 with 1800
        // eaten and 300 burned gives 2000 - 1500 = 500. An overshoot clamps to 0.
        val calorieGap = max(0, goals.calories - (day.calories - day.exerciseCalories).toInt())

        // Food suggestions are only offered once at least two distinct meals are logged.
        if (distinctMeals.size < 2) {
            return SmartNutritionAdvice(
                mealsLogged = distinctMeals.size,
                missingProteinG = proteinGap,
                missingFiberG = fiberGap,
                missingWaterMl = hydrationGap,
                remainingCalories = calorieGap,
                suggestions = emptyList()
            )
        }

        val byId = localizedFoods.associateBy { it.id }
        val preferredOrder = when {
            // Lentils and beans lead because they appear in both lists, and distinct() then drops
            // their later repeats.
            proteinGap > 5 && fiberGap > 3 -> listOf("lentils", "beans") + proteinPreferred + fiberPreferred
            proteinGap > 5 -> proteinPreferred
            fiberGap > 3 -> fiberPreferred
            else -> proteinPreferred + fiberPreferred
        }.distinct()

        // A food is kept if its calories are at most 1.35 times the calorie gap, with the gap
        // floored at 120, so the limit is 162 kcal when the gap is small. A gap of 0 keeps every
        // food. If nothing passes, the unfiltered candidates are used. The sort is stable, so
        // equal scores keep the preferred order.
        val ranked = preferredOrder
            .mapNotNull { id -> byId[id] }
            .filter { food -> calorieGap <= 0 || food.calories <= calorieGap.coerceAtLeast(120) * 1.35 }
            .ifEmpty {
                preferredOrder.mapNotNull { id -> byId[id] }
            }
            .sortedByDescending { food -> score(proteinGap, fiberGap, calorieGap, food) }
            .take(3)
            .map { food ->
                val reason = when {
                    // The 5 g and 3 g thresholds match those that chose preferredOrder. When
                    // neither gap is large, foods with at least 8 g protein are tagged PROTEIN and
                    // the rest FIBER.
                    proteinGap > 5.0 && fiberGap > 3.0 && food.protein >= 5.0 && food.fiber >= 2.0 -> CoachReason.BOTH
                    proteinGap > 5.0 && food.protein >= food.fiber -> CoachReason.PROTEIN
                    fiberGap > 3.0 -> CoachReason.FIBER
                    food.protein >= 8.0 -> CoachReason.PROTEIN
                    else -> CoachReason.FIBER
                }
                CoachFoodSuggestion(food = food, reason = reason)
            }

        return SmartNutritionAdvice(
            mealsLogged = distinctMeals.size,
            missingProteinG = proteinGap,
            missingFiberG = fiberGap,
            missingWaterMl = hydrationGap,
            remainingCalories = calorieGap,
            suggestions = ranked
        )
    }

    /**
     * Each coverage is the share of a gap one food fills, capped at 1.5. For example, a 20 g
     * protein gap and a 25 g food give 1.25 × 1.8 = 2.25. Density weighs protein 4 and fiber 5 per
     * calorie, with calories floored at 50 so zero never divides. A food over the remaining
     * calories loses 0.35.
     */
    private fun score(
        proteinGap: Double,
        fiberGap: Double,
        calorieGap: Int,
        food: FoodItem
    ): Double {
        val proteinCoverage = if (proteinGap > 0.0) min(1.5, food.protein / proteinGap) else 0.0
        val fiberCoverage = if (fiberGap > 0.0) min(1.5, food.fiber / fiberGap) else 0.0
        val caloriePenalty = if (calorieGap > 0 && food.calories > calorieGap) 0.35 else 0.0
        val nutrientDensity = (food.protein * 4.0 + food.fiber * 5.0) / food.calories.coerceAtLeast(50.0)
        return (proteinCoverage * 1.8) + (fiberCoverage * 1.6) + nutrientDensity - caloriePenalty
    }
}
