package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import androidx.compose.runtime.MutableState

internal class SelectLanguage(
    private val language: AppLanguage,
    private val languageState: MutableState<AppLanguage>,
) : () -> Unit {
    // Only the onboarding's state changes; the choice is saved when onboarding completes.
    override fun invoke() {
        languageState.value = language
    }
}
