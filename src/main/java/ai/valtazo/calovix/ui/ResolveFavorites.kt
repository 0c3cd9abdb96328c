/*
 * Asks FoodSearchService for the foods whose ids are in the view model's favorites, using the
 * language tag.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.services.FoodSearchService

internal suspend fun resolveFavorites(vm: AppViewModel, language: AppLanguage) =
    FoodSearchService.byIds(vm.favorites, language.tag)
