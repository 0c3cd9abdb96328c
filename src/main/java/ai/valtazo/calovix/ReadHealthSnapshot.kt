/*
 * Reads the Health Connect snapshot for one given date.
 */
package ai.valtazo.calovix

import ai.valtazo.calovix.services.HealthConnectService
import android.content.Context
import java.time.LocalDate

internal suspend fun readHealthSnapshot(context: Context, date: LocalDate): HealthConnectService.HealthSnapshot {
    // Missing permissions throw IllegalStateException before any read is attempted.
    check(HealthConnectService.hasPermissions(context)) { "Health Connect permission is required." }
    return HealthConnectService.readDay(context, date)
}
