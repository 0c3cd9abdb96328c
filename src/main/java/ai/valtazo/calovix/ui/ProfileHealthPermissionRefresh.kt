/*
 * Updates healthPermissionGranted by handing it to refreshPermissionState with the final argument
 * true. Because it suspends, callers must invoke it from a coroutine.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel

import android.content.Context

import androidx.compose.runtime.MutableState

internal suspend fun profileHealthPermissionRefresh(
    context: Context,
    model: AppViewModel,
    healthPermissionGranted: MutableState<Boolean>
) {
    refreshPermissionState(
        context,
        model,
        healthPermissionGranted,
        true
    )
}
