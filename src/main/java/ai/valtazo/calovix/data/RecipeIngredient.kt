/*
 * Holds one recipe line: a food reference, its nutrient values and the servings count that Recipe
 * multiplies its calories by.
 */
package ai.valtazo.calovix.data

data class RecipeIngredient(
    val foodId: String,
    val name: String,
    val servings: Double,
    val calories: Double,
    val protein: Double,
    val carbs: Double,
    val fat: Double,
)
