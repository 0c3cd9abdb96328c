package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.FoodItem
import ai.valtazo.calovix.services.FoodSearchService

/**
 * Looks up foods for [query] via [FoodSearchService] in the given [language].
 */
internal suspend fun searchFood(query: String, language: AppLanguage): List<FoodItem> =
    FoodSearchService.search(query, language.tag)
