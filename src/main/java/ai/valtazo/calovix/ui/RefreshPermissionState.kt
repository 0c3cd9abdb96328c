package ai.valtazo.calovix.ui

import ai.valtazo.calovix.AppViewModel
import ai.valtazo.calovix.services.HealthConnectService
import android.content.Context
import androidx.compose.runtime.MutableState

// Reads the granted Health Connect access into granted; syncs only when asked and access is granted.
internal suspend fun refreshPermissionState(
    context: Context,
    model: AppViewModel,
    granted: MutableState<Boolean>,
    sync: Boolean
) {
    granted.value = HealthConnectService.hasPermissions(context)
    if (granted.value && sync) model.refreshHealthConnect(context)
}
