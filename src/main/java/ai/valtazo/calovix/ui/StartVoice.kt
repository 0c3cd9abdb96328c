package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import android.content.ActivityNotFoundException
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

/**
 * Opens the system speech recognizer in the app language. Android throws
 * ActivityNotFoundException when no recognizer is installed; that is shown as voice_unavailable.
 */
internal fun startVoice(
    language: AppLanguage,
    voiceLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    message: MutableState<String>,
) {
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, localeFor(language).toLanguageTag())
        .putExtra(RecognizerIntent.EXTRA_PROMPT, text(language, "voice_prompt"))
    try {
        message.value = ""
        voiceLauncher.launch(intent)
    } catch (e: ActivityNotFoundException) {
        message.value = text(language, "voice_unavailable")
    }
}
