/*
 * Builds a no-argument callback that starts voice input with the given language, activity result
 * launcher and message state.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage

import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

/**
 * Nothing is launched when the lambda is built; startVoice runs each time it is invoked.
 */
internal fun startVoiceAction(
    language: AppLanguage,
    voiceLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    message: MutableState<String>,
): () -> Unit = { startVoice(language, voiceLauncher, message) }
