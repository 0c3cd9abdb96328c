/*
 * Totals a recipe's ingredient calories and divides them across its servings.
 */
package ai.valtazo.calovix.data

data class Recipe(
    val id: String,
    val name: String,
    val servings: Int,
    val ingredients: List<RecipeIngredient>,
) {
    /**
     * Scales each ingredient by its own servings, e.g. 200 kcal at 1.5 servings adds 300.
     */
    val totalCalories: Double get() = ingredients.sumOf { it.calories * it.servings }
    /**
     * Non-positive servings return 0.0 instead of dividing, so 600 kcal over 3 servings gives 200.
     */
    val caloriesPerServing: Double get() = if (servings <= 0) 0.0 else totalCalories / servings
}
