/*
 * User settings with defaults: English, nutrition, water and weight tracking, 2000 ml water, 8000
 * steps, 480 minutes' sleep, Health Connect off.
 */
package ai.valtazo.calovix.data

data class AppPreferences(
    val language: AppLanguage = AppLanguage.ENGLISH,
    val trackingModules: Set<TrackingModule> =
        setOf(TrackingModule.NUTRITION, TrackingModule.WATER, TrackingModule.WEIGHT),
    val waterGoalMl: Int = 2000,
    val stepGoal: Int = 8000,
    val sleepGoalMinutes: Int = 480,
    val healthConnectEnabled: Boolean = false
)
