/*
 * Runs once per process start: installs the crash reporter first, then creates the daily coach
 * notification channel.
 */
package ai.valtazo.calovix

import ai.valtazo.calovix.services.CrashReporter
import ai.valtazo.calovix.services.DailyCoachNotifier
import android.app.Application

class CalovixApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashReporter.install(this)
        DailyCoachNotifier.createChannel(this)
    }
}
