/*
 * Builds a callback that, each time it runs, stores the given food as selected.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.FoodItem

import androidx.compose.runtime.MutableState

internal fun selectFoodAction(food: FoodItem, selectedFood: MutableState<FoodItem?>): () -> Unit =
    { selectedFood.value = food }
