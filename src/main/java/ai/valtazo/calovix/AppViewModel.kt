/*
 * Holds the app's state as Compose snapshot state loaded from AppRepository when the view model is
 * built. Every change updates the in-memory value or list first and then writes the whole value or
 * collection back through the repository. selectedDate is the default day for the diary, water,
 * wellness and nutrition queries. The init block runs data migrations, may start the trial, and
 * launches the startup report and quota fetch. AI quota comes from the server once a fetch
 * succeeds and from stored local scan timestamps until then. Telemetry calls are fire-and-forget
 * coroutines on the IO dispatcher.
 */
package ai.valtazo.calovix

import ai.valtazo.calovix.data.AiQuota
import ai.valtazo.calovix.data.AppLanguage
import ai.valtazo.calovix.data.AppPreferences
import ai.valtazo.calovix.data.AppRepository
import ai.valtazo.calovix.data.DailyNutrition
import ai.valtazo.calovix.data.DiaryEntry
import ai.valtazo.calovix.data.ExerciseEntry
import ai.valtazo.calovix.data.FoodCatalog
import ai.valtazo.calovix.data.FoodItem
import ai.valtazo.calovix.data.MealScanRecord
import ai.valtazo.calovix.data.MealType
import ai.valtazo.calovix.data.Profile
import ai.valtazo.calovix.data.SubscriptionState
import ai.valtazo.calovix.data.SubscriptionTier
import ai.valtazo.calovix.data.TrackingModule
import ai.valtazo.calovix.data.WeightEntry
import ai.valtazo.calovix.data.WellnessEntry
import ai.valtazo.calovix.services.DailyCoachNotifier
import ai.valtazo.calovix.services.GoalCalculator
import ai.valtazo.calovix.services.HealthConnectService
import ai.valtazo.calovix.services.NutritionGoals
import ai.valtazo.calovix.services.SmartNutritionAdvice
import ai.valtazo.calovix.services.SmartNutritionCoach
import ai.valtazo.calovix.services.StableDeviceId
import ai.valtazo.calovix.services.TelemetryService
import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.Purchase
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Property initializers and the init block run in source order, so the lists below are already
 * filled from storage when the init migrations read them.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    internal val repo = AppRepository(application)
    val installationId: String = repo.installationId()
    /**
     * Sent with payment telemetry in applyPurchase, while installationId is sent with every event
     * and error.
     */
    val deviceQuotaKey: String = StableDeviceId.quotaKey(application)

    /**
     * The private setter keeps writes inside this class, so state and storage change together
     * through saveProfile.
     */
    var profile by mutableStateOf(repo.loadProfile())
        private set
    var preferences by mutableStateOf(repo.loadPreferences())
        private set
    var subscription by mutableStateOf(repo.loadSubscription())
        private set
    /**
     * Each list is filled once from the repository; because they are SnapshotStateLists, Compose
     * readers recompose on every add, remove or replace.
     */
    val diary = mutableStateListOf<DiaryEntry>().apply { addAll(repo.loadDiary()) }
    val exercises = mutableStateListOf<ExerciseEntry>().apply { addAll(repo.loadExercises()) }
    val weights = mutableStateListOf<WeightEntry>().apply { addAll(repo.loadWeights()) }
    val wellness = mutableStateListOf<WellnessEntry>().apply { addAll(repo.loadWellness()) }
    val mealScans = mutableStateListOf<MealScanRecord>().apply { addAll(repo.loadMealScans()) }
    val customFoods = mutableStateListOf<FoodItem>().apply { addAll(repo.loadCustomFoods()) }
    val favoriteFoods = mutableStateListOf<FoodItem>().apply { addAll(repo.loadFavoriteFoods()) }
    var favorites by mutableStateOf(repo.loadFavorites())
        private set
    /**
     * Assigning this directly does not reload waterMl; setDate and rolloverToTodayIfNeeded change
     * both together.
     */
    var selectedDate by mutableStateOf(LocalDate.now())
    /**
     * Reads the selectedDate set just above, which works only because it is declared after that
     * property.
     */
    var waterMl by mutableStateOf(repo.waterFor(selectedDate.toString()))
        private set
    var healthSyncMessage by mutableStateOf<String?>(null)
        private set
    var homeRefreshMessage by mutableStateOf<String?>(null)
        private set
    var lastRefreshAtMs by mutableStateOf(0L)
        private set
    /**
     * Stays null until a remote fetch returns a quota; once set, aiQuota returns it instead of
     * counting local timestamps.
     */
    private var serverQuota by mutableStateOf<AiQuota?>(null)

    init {
        migrateLegacyFavoriteSnapshots()
        migrateLegacyNutrientSplits()
        // Covers profiles that finished onboarding but have no trial start stored;
        // beginTrialIfNeeded checks the timestamp again before writing.
        if (profile.onboardingComplete && subscription.trialStartedAtMs == 0L) beginTrialIfNeeded()
        viewModelScope.launch(Dispatchers.IO) { reportStartup(application, this@AppViewModel) }
        refreshRemoteQuota()
    }

    /**
     * These getters are recomputed on every read, so goals follow the latest profile and allFoods
     * the current language and custom foods.
     */
    val goals: NutritionGoals get() = GoalCalculator.calculate(profile)
    /**
     * Catalog items come before custom foods, so lookups with firstOrNull, such as findByBarcode,
     * prefer a catalog match.
     */
    val allFoods: List<FoodItem> get() = FoodCatalog.localized(preferences.language) + customFoods
    val effectiveTier: SubscriptionTier get() = subscription.effectiveTier()
    val trialActive: Boolean get() = subscription.isTrialActive()

    /**
     * favorites stores ids and favoriteFoods stores full item copies. For each favorite id found
     * in the current-language catalog or in custom foods that has no stored copy, this adds the
     * copy and saves. Ids that are not found stay without a copy, and missingFavoriteIds reports
     * them.
     */
    private fun migrateLegacyFavoriteSnapshots() {
        if (favorites.isEmpty()) return
        val snapshotIds = favoriteFoods.map { it.id }.toMutableSet()
        val recoverable = (FoodCatalog.localized(preferences.language) + customFoods)
            .filter { favorites.contains(it.id) && it.id !in snapshotIds }
        if (recoverable.isNotEmpty()) {
            favoriteFoods.addAll(recoverable)
            repo.saveFavoriteFoods(favoriteFoods)
        }
    }

    // Fills in nutrient splits missing from older diary entries, using the matching food when one is found.
    private fun migrateLegacyNutrientSplits() {
        // An empty diary needs no work, and returning early skips building both lookup maps.
        if (diary.isEmpty()) return
        val foodsById = allFoods.associateBy { it.id }
        // The name fallback searches every language's catalog but not custom foods. It matches on
        // trimmed, lowercased names, and for duplicate names associateBy keeps the last food.
        val fallbackFoodsByName = AppLanguage.entries
            .flatMap(FoodCatalog::localized)
            .associateBy { it.name.trim().lowercase(Locale.ROOT) }
        var changed = false
        val migrated = diary.map { entry ->
            val source = foodsById[entry.foodId] ?: fallbackFoodsByName[entry.foodName.trim().lowercase(Locale.ROOT)]
            // A stored value above zero is kept. Otherwise the source value is scaled by servings.
            // For example, a source sugar of 5 at 2 servings gives 10.
            val sugars = when {
                entry.sugars > 0 -> entry.sugars
                source != null -> source.sugar * entry.servings
                else -> 0.0
            }
            // With no source food, fiber keeps the entry's own value, which is zero or below here.
            val fiber = if (entry.fiber > 0 || source == null) entry.fiber else source.fiber * entry.servings
            val saturated = if (entry.saturatedFat > 0) entry.saturatedFat else source?.saturatedFat?.times(entry.servings) ?: 0.0
            val trans = if (entry.transFat > 0) entry.transFat else source?.transFat?.times(entry.servings) ?: 0.0
            val starches = if (entry.starches > 0) {
                entry.starches
            } else {
                // With no source, starch is the carbs left after sugars and fiber, using the
                // values already migrated. For example, carbs 40, sugars 10 and fiber 5 give 25,
                // and a negative remainder is clamped to 0.
                source?.starch?.times(entry.servings) ?: (entry.carbs - sugars - fiber).coerceAtLeast(0.0)
            }
            val unsaturated = if (entry.unsaturatedFat > 0) {
                entry.unsaturatedFat
            } else {
                source?.unsaturatedFat?.times(entry.servings)
                    ?: (entry.fat - saturated - trans).coerceAtLeast(0.0)
            }
            val foodWater = if (entry.foodWaterMl > 0) entry.foodWaterMl else source?.waterMl?.times(entry.servings) ?: 0.0
            val updated = entry.copy(
                fiber = fiber,
                sugars = sugars,
                starches = starches,
                saturatedFat = saturated,
                transFat = trans,
                unsaturatedFat = unsaturated,
                foodWaterMl = foodWater
            )
            // copy and != compare the entries field by field, so the diary is rewritten only when
            // some value actually changed.
            if (updated != entry) changed = true
            updated
        }
        if (changed) {
            // Replacing the contents of the same list keeps existing Compose readers attached to
            // it.
            diary.clear()
            diary.addAll(migrated)
            repo.saveDiary(diary)
        }
    }

    fun saveProfile(newProfile: Profile) {
        profile = newProfile
        repo.saveProfile(newProfile)
    }
    fun savePreferences(newPreferences: AppPreferences) {
        preferences = newPreferences
        repo.savePreferences(newPreferences)
    }
    fun setLanguage(language: AppLanguage) {
        // Changing the language also changes allFoods, because the catalog is localized by
        // preferences.language.
        savePreferences(preferences.copy(language = language))
        event("language_changed", JSONObject().put("language", language.tag))
    }
    fun setTrackingModule(module: TrackingModule, enabled: Boolean) {
        val modules = preferences.trackingModules.toMutableSet()
        // NUTRITION can never be switched off. A disable request for it is ignored, and the next
        // line adds it back in every case.
        if (enabled) modules += module else if (module != TrackingModule.NUTRITION) modules -= module
        modules += TrackingModule.NUTRITION
        savePreferences(preferences.copy(trackingModules = modules))
        event("tracking_module_changed", JSONObject().put("module", module.name).put("enabled", enabled))
    }
    fun completeOnboarding(profile: Profile, preferences: AppPreferences) {
        // The parameters shadow the profile and preferences properties; the event below uses
        // this.preferences to report the saved set, which includes NUTRITION.
        val enabled = preferences.trackingModules + TrackingModule.NUTRITION
        savePreferences(preferences.copy(trackingModules = enabled))
        saveProfile(profile.copy(onboardingComplete = true))
        beginTrialIfNeeded()
        event("onboarding_completed", JSONObject().put("modules", this.preferences.trackingModules.joinToString(",") { it.name }))
    }
    private fun beginTrialIfNeeded() {
        if (subscription.trialStartedAtMs != 0L) return
        val now = System.currentTimeMillis()
        // 604,800,000 ms is 7 × 86,400,000, or seven days, which matches the trial_days value sent
        // with the event.
        subscription = subscription.copy(trialStartedAtMs = now, trialEndsAtMs = now + 604_800_000L)
        repo.saveSubscription(subscription)
        event("trial_started", JSONObject().put("trial_days", 7))
    }

    fun setDate(date: LocalDate) {
        selectedDate = date
        waterMl = repo.waterFor(selectedDate.toString())
    }

    /**
     * Returns true whenever selectedDate is set to today. With forceToday, water is reloaded even
     * if today was already selected.
     */
    fun rolloverToTodayIfNeeded(forceToday: Boolean = false): Boolean {
        val today = LocalDate.now()
        if (!forceToday && selectedDate == today) return false
        selectedDate = today
        waterMl = repo.waterFor(today.toString())
        return true
    }

    /**
     * The "refreshing" message and the date rollover happen synchronously, and the rest runs on
     * the view model's main-thread scope. A health sync needs Health Connect enabled, the STEPS or
     * SLEEP module on, a premium-plus tier and granted permissions.
     */
    fun refreshHome(context: Context) {
        rolloverToTodayIfNeeded(forceToday = true)
        homeRefreshMessage = "refreshing"
        refreshRemoteQuota()
        viewModelScope.launch {
            val shouldSyncHealth = preferences.healthConnectEnabled &&
                (preferences.trackingModules.contains(TrackingModule.STEPS) || preferences.trackingModules.contains(TrackingModule.SLEEP)) &&
                premiumPlusFeatureAvailable()
            if (shouldSyncHealth && HealthConnectService.hasPermissions(context)) {
                // refreshHealthConnect launches its own coroutine, so the timestamp and
                // "refreshed" message below are set without waiting for the health read to finish.
                refreshHealthConnect(context, selectedDate)
            }
            lastRefreshAtMs = System.currentTimeMillis()
            homeRefreshMessage = "refreshed"
        }
    }

    fun clearHomeRefreshMessage() { homeRefreshMessage = null }
    fun refreshRemoteQuota() {
        viewModelScope.launch {
            val quota = withContext(Dispatchers.IO) { fetchRemoteQuota(this@AppViewModel) }
            // A null result keeps the previous serverQuota, so a failed fetch leaves either the
            // last server value or the local count in effect.
            if (quota != null) serverQuota = quota
        }
    }

    /**
     * Nutrients are multiplied by servings and stored on the entry, so the entry does not change
     * if the food changes later. The entry goes under selectedDate, not today.
     */
    fun addFood(food: FoodItem, meal: MealType, servings: Double, mealScanId: String? = null) {
        diary += DiaryEntry(
            id = UUID.randomUUID().toString(), date = selectedDate.toString(), meal = meal, foodId = food.id,
            foodName = food.name, brand = food.brand, servings = servings, servingLabel = food.servingLabel,
            calories = food.calories * servings, protein = food.protein * servings, carbs = food.carbs * servings,
            fat = food.fat * servings, fiber = food.fiber * servings, sugars = food.sugar * servings,
            starches = food.starch * servings,
            saturatedFat = food.saturatedFat * servings, transFat = food.transFat * servings,
            unsaturatedFat = food.unsaturatedFat * servings,
            foodWaterMl = food.waterMl * servings,
            mealScanId = mealScanId
        )
        repo.saveDiary(diary)
        maybeSendSmartWaterReminder()
    }
    /**
     * Removes every entry with that id, and saves even when nothing matched.
     */
    fun removeFood(id: String) { diary.removeAll { it.id == id }; repo.saveDiary(diary) }
    fun addExercise(name: String, minutes: Int, calories: Int) {
        exercises += ExerciseEntry(UUID.randomUUID().toString(), selectedDate.toString(), name, minutes, calories)
        repo.saveExercises(exercises)
    }
    fun removeExercise(id: String) { exercises.removeAll { it.id == id }; repo.saveExercises(exercises) }
    /**
     * A negative ml subtracts water, clamped at zero. For example, 200 plus -300 stores 0.
     */
    fun addWater(ml: Int) { waterMl = (waterMl + ml).coerceAtLeast(0); repo.saveWater(selectedDate.toString(), waterMl) }
    fun addWeight(kg: Double) {
        // Keeps one weight per date. A second weigh-in on the same day replaces the first.
        weights.removeAll { it.date == selectedDate.toString() }
        weights += WeightEntry(selectedDate.toString(), kg)
        // ISO yyyy-MM-dd strings sort in date order, so sorting by the string keeps the list
        // chronological.
        if (weights.size > 1) weights.sortBy { it.date }
        repo.saveWeights(weights)
        // The profile weight follows only weigh-ins made for today, so back-filled past dates
        // leave it unchanged.
        if (selectedDate == LocalDate.now()) saveProfile(profile.copy(weightKg = kg))
    }
    fun updateWellness(
        date: LocalDate = selectedDate,
        steps: Int? = null,
        sleepMinutes: Int? = null,
        stepsSource: String? = null,
        sleepSource: String? = null
    ) {
        // A null argument keeps the current field, so this method can set steps, sleep or sources
        // but cannot clear them back to null.
        val current = wellness.firstOrNull { it.date == date.toString() } ?: WellnessEntry(date.toString())
        val updated = current.copy(
            steps = steps ?: current.steps,
            sleepMinutes = sleepMinutes ?: current.sleepMinutes,
            stepsSource = stepsSource ?: current.stepsSource,
            sleepSource = sleepSource ?: current.sleepSource
        )
        wellness.removeAll { it.date == date.toString() }
        wellness += updated
        if (wellness.size > 1) wellness.sortBy { it.date }
        repo.saveWellness(wellness)
    }
    fun wellnessFor(date: LocalDate = selectedDate): WellnessEntry =
        wellness.firstOrNull { it.date == date.toString() } ?: WellnessEntry(date.toString())

    /**
     * Sets the syncing message, reads the snapshot on IO, and then updates wellness and state back
     * on the main scope. On success it also turns healthConnectEnabled on. On failure it sets the
     * failed message and sends the throwable to error telemetry.
     */
    fun refreshHealthConnect(context: Context, date: LocalDate = selectedDate) {
        viewModelScope.launch {
            healthSyncMessage = "health_syncing"
            runCatching {
                withContext(Dispatchers.IO) { readHealthSnapshot(context, date) }
            }.onSuccess { snapshot ->
                updateWellness(date, snapshot.steps, snapshot.sleepMinutes, snapshot.stepsSource, snapshot.sleepSource)
                savePreferences(preferences.copy(healthConnectEnabled = true))
                healthSyncMessage = "health_synced"
                event("health_connect_synced", JSONObject().put("steps", snapshot.steps).put("sleep_minutes", snapshot.sleepMinutes))
            }.onFailure { throwable ->
                healthSyncMessage = "health_sync_failed"
                reportError("health_connect", throwable)
            }
        }
    }
    fun clearHealthMessage() { healthSyncMessage = null }

    /**
     * Toggles the id in a new favorites collection. The stored copy is always dropped and added
     * back only when the food is now a favorite, so favoriting again stores the latest item data.
     */
    fun toggleFavorite(food: FoodItem) {
        val id = food.id
        favorites = if (id in favorites) {
            favorites - id
        } else {
            favorites + id
        }
        favoriteFoods.removeAll { it.id == id }
        if (id in favorites) favoriteFoods += food
        repo.saveFavorites(favorites)
        repo.saveFavoriteFoods(favoriteFoods)
    }

    /**
     * Only items whose ids are already favorites are cached, each replacing any older copy. It
     * saves whenever the input is non-empty, even if nothing matched.
     */
    fun cacheResolvedFavoriteFoods(items: List<FoodItem>) {
        if (items.isEmpty()) return
        val resolved = items.filter { it.id in favorites }
        resolved.forEach { food ->
            favoriteFoods.removeAll { it.id == food.id }
            favoriteFoods += food
        }
        repo.saveFavoriteFoods(favoriteFoods)
    }

    /**
     * Live catalog and custom matches come first, and distinctBy keeps the first item per id, so
     * they win over stored copies. The second filter drops copies whose id is no longer a
     * favorite.
     */
    fun favoriteResults(): List<FoodItem> = (allFoods.filter { it.id in favorites } + favoriteFoods)
        .filter { it.id in favorites }
        .distinctBy { it.id }

    fun missingFavoriteIds(): List<String> {
        val resolved = favoriteResults().map { it.id }.toSet()
        return favorites.filterNot { it in resolved }
    }
    fun notificationPermissionPrompted(): Boolean = repo.notificationPermissionPrompted()
    fun markNotificationPermissionPrompted() = repo.setNotificationPermissionPrompted(true)

    /**
     * distinctMeals is the set of meal types logged on that date, taken from the same diary
     * entries that nutritionFor sums.
     */
    fun dailyCoachAdvice(date: LocalDate = selectedDate): SmartNutritionAdvice {
        val entries = diary.filter { it.date == date.toString() }
        return SmartNutritionCoach.evaluate(
            day = nutritionFor(date),
            goals = goals,
            waterGoalMl = preferences.waterGoalMl,
            distinctMeals = entries.map { it.meal }.toSet(),
            localizedFoods = FoodCatalog.localized(preferences.language)
        )
    }

    /**
     * The checks run in order: today only, water module on, coach advice active, hydration below
     * 60% of goal, and not already sent today. For example, a 2000 ml goal gives a 1200 ml
     * threshold. A goal of 0 is raised to 1, which gives a threshold of 0, so no reminder is sent.
     */
    fun maybeSendSmartWaterReminder() {
        if (selectedDate != LocalDate.now()) return
        if (TrackingModule.WATER !in preferences.trackingModules) return
        val advice = dailyCoachAdvice(selectedDate)
        if (!advice.active) return
        val goal = preferences.waterGoalMl.coerceAtLeast(1)
        val hydration = nutritionFor(selectedDate).totalHydrationMl
        if (hydration >= (goal * 0.6).toInt()) return
        val today = selectedDate.toString()
        if (repo.smartWaterReminderDate() == today) return
        val sent = DailyCoachNotifier.sendWaterReminder(
            getApplication<Application>(), preferences.language, hydration, goal
        )
        // The date is stored only when the notifier reports a send, so a failed send is tried
        // again on the next food added today.
        if (sent) {
            repo.saveSmartWaterReminderDate(today)
            event("smart_water_reminder_sent", JSONObject().put("hydration_ml", hydration).put("goal_ml", goal))
        }
    }
    fun addCustomFood(food: FoodItem) { customFoods += food; repo.saveCustomFoods(customFoods) }
    fun findByBarcode(code: String): FoodItem? = allFoods.firstOrNull { it.barcode == code }
    /**
     * Each field is summed over that date's entries, and an empty day gives zeros. Water is read
     * from the repository for the requested date rather than from waterMl, so past days are
     * correct too.
     */
    fun nutritionFor(date: LocalDate = selectedDate) = DailyNutrition(
        calories = diary.filter { it.date == date.toString() }.sumOf { it.calories },
        protein = diary.filter { it.date == date.toString() }.sumOf { it.protein },
        carbs = diary.filter { it.date == date.toString() }.sumOf { it.carbs },
        fat = diary.filter { it.date == date.toString() }.sumOf { it.fat },
        fiber = diary.filter { it.date == date.toString() }.sumOf { it.fiber },
        sugars = diary.filter { it.date == date.toString() }.sumOf { it.sugars },
        starches = diary.filter { it.date == date.toString() }.sumOf { it.starches },
        goodFat = diary.filter { it.date == date.toString() }.sumOf { it.goodFat },
        limitFat = diary.filter { it.date == date.toString() }.sumOf { it.limitFat },
        foodWaterMl = diary.filter { it.date == date.toString() }.sumOf { it.foodWaterMl },
        exerciseCalories = exercises.filter { it.date == date.toString() }.sumOf { it.caloriesBurned },
        waterMl = repo.waterFor(date.toString()),
        steps = wellnessFor(date).steps,
        sleepMinutes = wellnessFor(date).sleepMinutes
    )

    fun visibleDiaryEntries(): List<DiaryEntry> {
        // Paid tiers get the live list itself. The FREE tier gets a filtered copy.
        if (effectiveTier != SubscriptionTier.FREE) return diary
        // The window is today plus the six days before it. Entries with unparseable dates are
        // hidden, and future-dated entries are kept.
        val start = LocalDate.now().minusDays(6)
        return diary.filter { entry ->
            val date = runCatching { LocalDate.parse(entry.date) }.getOrNull()
            date != null && !date.isBefore(start)
        }
    }
    fun aiQuota(nowMs: Long = System.currentTimeMillis()): AiQuota {
        serverQuota?.let { return it }
        val used = repo.aiUsageTimestamps()
        val zone = ZoneId.systemDefault()
        // Start of Monday in the device zone. For example, on a Wednesday this is the Monday two
        // days earlier at 00:00, and on a Monday it is that same day.
        val weekStart = LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(zone).toInstant().toEpochMilli()
        val usedThisWeek = used.count { it in weekStart..nowMs }
        return when (effectiveTier) {
            SubscriptionTier.FREE -> AiQuota(usedThisWeek, 7, "this_week")
            SubscriptionTier.PREMIUM, SubscriptionTier.PREMIUM_YEARLY -> AiQuota(usedThisWeek, 30, "this_week")
            SubscriptionTier.PREMIUM_PLUS, SubscriptionTier.YEARLY -> AiQuota(usedThisWeek, 70, "this_week")
        }
    }
    /**
     * Timestamps older than 400 days (400 × 86,400,000 ms) are pruned before the new one is
     * appended. The server count goes up by one, capped at its limit, so the remaining value in
     * the event reflects this scan before the refresh returns.
     */
    fun recordSuccessfulAiScan() {
        val usage = repo.aiUsageTimestamps().filter { it > System.currentTimeMillis() - 400L * 86_400_000L }.toMutableList()
        usage += System.currentTimeMillis(); repo.saveAiUsageTimestamps(usage)
        serverQuota = serverQuota?.let { it.copy(used = (it.used + 1).coerceAtMost(it.limit)) }
        event("meal_scan_success", JSONObject().put("remaining", aiQuota().remaining))
        refreshRemoteQuota()
    }
    /**
     * Upserts by id, so a scan saved again replaces its earlier record, and the list stays sorted
     * by date.
     */
    fun saveMealScan(record: MealScanRecord) {
        mealScans.removeAll { it.id == record.id }
        mealScans += record
        if (mealScans.size > 1) mealScans.sortBy { it.date }
        repo.saveMealScans(mealScans)
    }
    /**
     * An unknown scanId changes nothing and saves nothing.
     */
    fun updateMealScanSavedMeal(scanId: String, meal: MealType) {
        val index = mealScans.indexOfFirst { it.id == scanId }
        if (index >= 0) {
            mealScans[index] = mealScans[index].copy(savedMeal = meal)
            repo.saveMealScans(mealScans)
        }
    }
    fun deleteMealScan(scanId: String) {
        // The image file is deleted before the record. The Boolean from File.delete is ignored, so
        // the record is removed even if the file remains.
        mealScans.firstOrNull { it.id == scanId }?.let { File(it.imagePath).delete() }
        mealScans.removeAll { it.id == scanId }
        repo.saveMealScans(mealScans)
    }
    /**
     * YEARLY is the tier that the premium-plus yearly product maps to in applyPurchase, so it
     * counts as premium plus here.
     */
    fun premiumPlusFeatureAvailable(): Boolean = effectiveTier in setOf(SubscriptionTier.PREMIUM_PLUS, SubscriptionTier.YEARLY)
    fun applyPurchase(purchase: Purchase) {
        // Purchases in any other state, with no product, or with an unrecognized product id return
        // without changing the subscription.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        val productId = purchase.products.firstOrNull() ?: return
        val tier = when (productId) {
            "calovix_premium_monthly" -> SubscriptionTier.PREMIUM
            "calovix_premium_yearly" -> SubscriptionTier.PREMIUM_YEARLY
            "calovix_premium_plus_monthly" -> SubscriptionTier.PREMIUM_PLUS
            "calovix_premium_plus_yearly" -> SubscriptionTier.YEARLY
            else -> return
        }
        // Only tier, product and token change, and the stored trial timestamps are kept.
        subscription = subscription.copy(tier = tier, activeProductId = productId, purchaseToken = purchase.purchaseToken)
        repo.saveSubscription(subscription)
        val amount = when (tier) { SubscriptionTier.PREMIUM -> 499; SubscriptionTier.PREMIUM_YEARLY -> 3_000; SubscriptionTier.PREMIUM_PLUS -> 699; SubscriptionTier.YEARLY -> 5_000; else -> 0 }
        viewModelScope.launch(Dispatchers.IO) { TelemetryService.payment(installationId, deviceQuotaKey, productId, purchase.purchaseToken, amount, "EUR", "PURCHASED") }
        event("subscription_activated", JSONObject().put("product_id", productId).put("tier", tier.name))
        refreshRemoteQuota()
    }
    /**
     * Works only in debug builds. Setting a nonzero trial start also keeps beginTrialIfNeeded from
     * starting a new trial later.
     */
    fun simulateTierForDebug(tier: SubscriptionTier) { if (BuildConfig.DEBUG) { subscription = subscription.copy(tier = tier, trialStartedAtMs = 1L, trialEndsAtMs = 1L); repo.saveSubscription(subscription) } }
    /**
     * effectiveTier is read inside the IO coroutine, so the tier sent is the one current when the
     * coroutine runs.
     */
    fun event(name: String, properties: JSONObject = JSONObject()) { viewModelScope.launch(Dispatchers.IO) { TelemetryService.event(installationId, name, effectiveTier, properties) } }
    /**
     * When the throwable has no message, its class's simple name is sent in its place.
     */
    fun reportError(source: String, throwable: Throwable) { viewModelScope.launch(Dispatchers.IO) { TelemetryService.error(installationId, source, throwable.message ?: throwable::class.java.simpleName, throwable.stackTraceToString()) } }
}
