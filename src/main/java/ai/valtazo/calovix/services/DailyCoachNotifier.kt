package ai.valtazo.calovix.services

import ai.valtazo.calovix.MainActivity
import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.ui.coachText
import ai.valtazo.calovix.ui.coachTextFormat
import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/** Posts the daily coach's water reminder; AppViewModel decides when (once a day, under 60 %). */
object DailyCoachNotifier {
    private const val CHANNEL_ID = "daily_coach"
    private const val WATER_NOTIFICATION_ID = 1001

    // The channel is named in the language chosen when the app starts.
    fun createChannel(context: Context) {
        val language = AppRepository(context).loadPreferences().language
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(coachText(language, "coach_title"))
                .build()
        )
    }

    /** False when notifications are not permitted, so the caller can try again later that day. */
    fun sendWaterReminder(context: Context, language: AppLanguage, hydrationMl: Int, goalMl: Int): Boolean {
        val manager = NotificationManagerCompat.from(context)
        val permitted = Build.VERSION.SDK_INT < 33 ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        if (!permitted || !manager.areNotificationsEnabled()) return false
        val open = PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val body = coachTextFormat(
            language, "water_notification_body",
            "current" to hydrationMl, "goal" to goalMl, "remaining" to (goalMl - hydrationMl).coerceAtLeast(0)
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(coachText(language, "water_notification_title"))
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        return runCatching { manager.notify(WATER_NOTIFICATION_ID, notification) }.isSuccess
    }
}
