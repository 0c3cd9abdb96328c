/*
 * Fetches the food for a barcode from FoodSearchService, passing the language's tag; the
 * suspending result is nullable.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.FoodItem
import ai.valtazo.calovix.services.FoodSearchService

internal suspend fun fetchBarcodeFood(code: String, language: AppLanguage): FoodItem? =
    FoodSearchService.barcode(code, language.tag)
