package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.AppRepository
import android.app.Application

/**
 * Keeps an uncaught exception's stack trace as the pending crash, which reportStartup sends and
 * clears on the next start, then hands the exception on to the handler that was there before.
 */
object CrashReporter {
    private class Handler(val repo: AppRepository, val previous: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            runCatching { repo.savePendingCrash(throwable.stackTraceToString()) }
            previous?.uncaughtException(thread, throwable)
        }
    }

    fun install(application: Application) {
        val current = Thread.getDefaultUncaughtExceptionHandler()
        // A second install (a new Application in the same process) replaces ours instead of chaining it.
        val previous = (current as? Handler)?.previous ?: current
        Thread.setDefaultUncaughtExceptionHandler(Handler(AppRepository(application), previous))
    }
}
