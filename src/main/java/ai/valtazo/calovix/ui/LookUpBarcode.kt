package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.FoodItem

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun lookUpBarcode(
    code: String,
    language: AppLanguage,
    selectedFood: MutableState<FoodItem?>,
    message: MutableState<String?>,
) {
    // Any failure of the lookup is treated the same as an unknown barcode; cancellation is passed
    // on, so a cancelled lookup writes no state.
    val remote = runCatching {
        // Only the lookup runs on IO. The state writes below run back in the caller's context.
        withContext(Dispatchers.IO) {
            fetchBarcodeFood(code, language)
        }
    }.onFailure { if (it is CancellationException) throw it }.getOrNull()
    if (remote != null) {
        selectedFood.value = remote
        // Clears an earlier not-found message once a food is found.
        message.value = null
    } else {
        // selectedFood keeps its previous value when nothing is found.
        message.value = text(language, "barcode_not_found")
    }
}
