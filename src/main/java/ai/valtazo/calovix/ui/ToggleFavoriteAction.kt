/*
 * Builds a callback that calls vm.toggleFavorite for this food whenever it runs.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.FoodItem

internal fun toggleFavoriteAction(vm: AppViewModel, food: FoodItem): () -> Unit =
    { vm.toggleFavorite(food) }
