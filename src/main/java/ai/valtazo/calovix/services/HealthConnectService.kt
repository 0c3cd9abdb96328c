/*
 * Wraps Health Connect for the app. sdkStatus gates the rest: client builds on it, and
 * grantedPermissions, hasPermissions and readDay return empty or zero results whenever no client
 * can be made. readDay runs two aggregate queries, steps over the calendar day and sleep over an
 * 18:00-to-18:00 window, and friendlyOrigins and friendlySource turn the data-origin package names
 * into display labels. The remaining functions build intents to open Health Connect settings, to
 * install or update it, and to launch Samsung Health or Google Fit, checking installation through
 * the package manager.
 */
package ai.valtazo.calovix.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId

/**
 * Health Connect access: availability checks, permissions, daily step and sleep aggregates,
 * and launch intents for Health Connect, Google Fit and Samsung Health.
 */
object HealthConnectService {

    const val PROVIDER_PACKAGE = "com.google.android.apps.healthdata"
    const val SAMSUNG_HEALTH_PACKAGE = "com.sec.android.app.shealth"
    const val GOOGLE_FIT_PACKAGE = "com.google.android.apps.fitness"

    /**
     * These are read-only grants for steps and sleep, and hasPermissions is true only when both
     * are granted.
     */
    val permissions: Set<String> = setOf(
        HealthPermission.getReadPermission(StepsRecord::class),
        HealthPermission.getReadPermission(SleepSessionRecord::class),
    )

    /**
     * Below API 28 the status is reported as unavailable without asking the client library. Any
     * exception from getSdkStatus also maps to SDK_UNAVAILABLE, so callers get a status value
     * instead of a throw.
     */
    fun sdkStatus(context: Context): Int =
        if (Build.VERSION.SDK_INT < 28) HealthConnectClient.SDK_UNAVAILABLE
        else runCatching { HealthConnectClient.getSdkStatus(context, PROVIDER_PACKAGE) }
            .getOrDefault(HealthConnectClient.SDK_UNAVAILABLE)

    fun sdkAvailable(context: Context): Boolean = sdkStatus(context) == HealthConnectClient.SDK_AVAILABLE

    fun providerUpdateRequired(context: Context): Boolean =
        sdkStatus(context) == HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED

    /**
     * Returns null for every status other than SDK_AVAILABLE, including the
     * provider-update-required state, and also when getOrCreate throws.
     */
    fun client(context: Context): HealthConnectClient? =
        if (!sdkAvailable(context)) null
        else runCatching { HealthConnectClient.getOrCreate(context, PROVIDER_PACKAGE) }.getOrNull()

    suspend fun grantedPermissions(context: Context): Set<String> {
        val c = client(context) ?: return emptySet()
        // A failure while reading grants counts as nothing granted, so hasPermissions then reports
        // false.
        return runCatching { c.permissionController.getGrantedPermissions() }.getOrDefault(emptySet())
    }

    suspend fun hasPermissions(context: Context): Boolean =
        grantedPermissions(context).containsAll(permissions)

    fun healthConnectSettingsIntent(context: Context): Intent =
        runCatching {
            // If the manage-data intent cannot be built, the generic Health Connect settings
            // action is used instead.
            HealthConnectClient.getHealthConnectManageDataIntent(context, PROVIDER_PACKAGE)
        }.getOrElse { Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS) }

    fun healthConnectInstallOrUpdateIntent(context: Context): Intent {
        val marketUri = Uri.parse(
            "market://details?id=$PROVIDER_PACKAGE&url=healthconnect%3A%2F%2Fonboarding"
        )
        val webUri = Uri.parse("https://play.google.com/store/apps/details?id=$PROVIDER_PACKAGE")
        // This intent is pinned to the Play Store package. When no activity resolves it, for
        // example because the store is absent, the plain https store page is returned instead.
        val marketIntent = Intent(Intent.ACTION_VIEW).apply {
            data = marketUri
            setPackage("com.android.vending")
            putExtra("overlay", true)
            putExtra("callerId", context.packageName)
        }
        return if (marketIntent.resolveActivity(context.packageManager) != null) marketIntent
        else Intent(Intent.ACTION_VIEW, webUri)
    }

    fun isSamsungHealthInstalled(context: Context): Boolean =
        isPackageInstalled(context, SAMSUNG_HEALTH_PACKAGE)

    fun samsungHealthLaunchIntent(context: Context): Intent? =
        context.packageManager.getLaunchIntentForPackage(SAMSUNG_HEALTH_PACKAGE)

    fun isGoogleFitInstalled(context: Context): Boolean =
        isPackageInstalled(context, GOOGLE_FIT_PACKAGE)

    fun googleFitLaunchIntent(context: Context): Intent? =
        context.packageManager.getLaunchIntentForPackage(GOOGLE_FIT_PACKAGE)

    private fun isPackageInstalled(context: Context, packageName: String): Boolean =
        runCatching {
            // getPackageInfo throws for a package that is not installed, and runCatching turns
            // that into false.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        }.getOrDefault(false)

    /** Steps for the given day and sleep in the window ending at 18:00 that day, both aggregated
     *  over all sources. */
    suspend fun readDay(context: Context, date: LocalDate): HealthSnapshot {
        // With no client, the result is 0 steps and 0 minutes, and both sources keep their "Health
        // Connect" default labels.
        val c = client(context) ?: return HealthSnapshot(0, 0)
        val zone = ZoneId.systemDefault()

        // Steps: plain sum for the day, all sources.
        val startOfDay = date.atStartOfDay(zone).toInstant()
        // The end is the next day's start in the same zone, so days of 23 or 25 hours around clock
        // changes are covered exactly.
        val endOfDay = date.plusDays(1).atStartOfDay(zone).toInstant()
        val stepsAgg = c.aggregate(
            AggregateRequest(
                metrics = setOf(StepsRecord.COUNT_TOTAL),
                timeRangeFilter = TimeRangeFilter.between(startOfDay, endOfDay),
            )
        )
        // A missing metric counts as 0, and the total is clamped into the Int range before
        // conversion.
        val steps = (stepsAgg[StepsRecord.COUNT_TOTAL] ?: 0L)
            .coerceAtLeast(0).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val stepsSource = friendlyOrigins(stepsAgg.dataOrigins.map { it.packageName })

        // Sleep: night window "yesterday 18:00 -> today 18:00".
        val from: Instant = date.minusDays(1).atTime(LocalTime.of(18, 0)).atZone(zone).toInstant()
        // For a date D, the window runs from 18:00 local time on D-1 to 18:00 on D, so a night
        // that starts the evening before D counts toward D.
        val to: Instant = date.atTime(LocalTime.of(18, 0)).atZone(zone).toInstant()
        // Exceptions from either aggregate call are not caught here and reach the caller.
        val sleepAgg = c.aggregate(
            AggregateRequest(
                metrics = setOf(SleepSessionRecord.SLEEP_DURATION_TOTAL),
                timeRangeFilter = TimeRangeFilter.between(from, to),
            )
        )
        // The Duration is truncated to whole minutes, so 7 h 59 min 50 s becomes 479.
        val sleepMinutes = (sleepAgg[SleepSessionRecord.SLEEP_DURATION_TOTAL]?.toMinutes() ?: 0L)
            .coerceAtLeast(0).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

        val sleepSource = friendlyOrigins(sleepAgg.dataOrigins.map { it.packageName })
        return HealthSnapshot(steps, sleepMinutes, stepsSource, sleepSource)
    }

    private fun friendlyOrigins(packageNames: List<String>): String {
        val names = packageNames
            .filter { it.isNotBlank() }
            .map { friendlySource(it) }
            .distinct()
        // Blank package names are dropped before mapping, and duplicates are removed after it. No
        // names gives "Health Connect", and more than three keeps only the first three, for
        // example "Samsung Health + Google Fit".
        return when {
            names.isEmpty() -> "Health Connect"
            names.size == 1 -> names.first()
            else -> names.take(3).joinToString(" + ")
        }
    }

    /**
     * An unknown package shows only its last dot-separated segment, so "com.example.tracker"
     * becomes "tracker".
     */
    private fun friendlySource(packageName: String): String = when (packageName) {
        SAMSUNG_HEALTH_PACKAGE -> "Samsung Health"
        GOOGLE_FIT_PACKAGE -> "Google Fit"
        "com.google.android.apps.pixelmigrate" -> "Google Health data"
        PROVIDER_PACKAGE -> "Health Connect"
        else -> if (packageName.isBlank()) "Health Connect" else packageName.substringAfterLast('.')
    }

    /**
     * The source defaults apply only on readDay's early return. A full read always passes labels
     * computed by friendlyOrigins.
     */
    data class HealthSnapshot(
        val steps: Int,
        val sleepMinutes: Int,
        val stepsSource: String = "Health Connect",
        val sleepSource: String = "Health Connect",
    )
}
