/*
 * Registers the install with telemetry, then sends any saved crash message and clears it.
 */
package ai.valtazo.calovix

import ai.valtazo.calovix.services.TelemetryService
import android.app.Application

internal suspend fun reportStartup(application: Application, model: AppViewModel) {
    TelemetryService.registerInstall(
        application,
        model.installationId,
        model.preferences.language.tag,
        model.deviceQuotaKey
    )
    model.repo.pendingCrash()?.let { message ->
        TelemetryService.error(model.installationId, "uncaught_exception", message)
        // Cleared only after sending, so if error() throws, the message stays saved.
        model.repo.savePendingCrash(null)
    }
}
