/*
 * Persists the app's profile, settings, subscription, diary, exercise, weight, wellness, water,
 * favorites, custom foods, meal scans, AI usage times and a pending crash text in one private
 * SharedPreferences file. Each load method has a matching save method for the same key. Most
 * records are stored as org.json strings, while water, favorite ids and a few flags use native
 * preference types. Saves replace the whole value under their key and are written with apply().
 * Loads rebuild model objects, fill many absent fields with defaults and, for nutrition data, work
 * out starch and unsaturated fat when no positive value is stored.
 */
package ai.valtazo.calovix.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Keeps no cached copies of its own. Every call reads or writes the preferences directly, so a
 * load right after a save sees the new value: apply() updates the in-memory preferences at once
 * and writes to disk later.
 */
class AppRepository(context: Context) {
    /**
     * Every key used below lives in this one file. Loads treat an absent key as a default, so
     * renaming a key string makes older stored data read back as defaults.
     */
    private val prefs = context.getSharedPreferences("calovix_ai_store", Context.MODE_PRIVATE)

    /**
     * Returns the stored id when it is present and not blank. Otherwise it generates a random
     * UUID, stores it and returns it, so later calls return that same value. A blank stored id is
     * handled like a missing one and replaced.
     */
    fun installationId(): String = prefs.getString("installation_id", null)?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString().also {
        prefs.edit().putString("installation_id", it).apply()
    }

    /**
     * A missing "profile" key and JSON that cannot be parsed both return the default Profile.
     * Inside a readable object each field falls back on its own, so a stored sex of "X" becomes
     * MALE while the other fields keep their stored values. For the nullable goals, isNull is true
     * both for an absent key and for an explicit JSON null, which matches how saveProfile stores a
     * null goal.
     */
    fun loadProfile(): Profile {
        val raw = prefs.getString("profile", null) ?: return Profile()
        return runCatching {
            JSONObject(raw).run {
                Profile(
                    name = optString("name", ""),
                    age = optInt("age", 30),
                    sex = runCatching { Sex.valueOf(optString("sex", "MALE")) }.getOrDefault(Sex.MALE),
                    heightCm = optDouble("heightCm", 175.0),
                    weightKg = optDouble("weightKg", 80.0),
                    goalWeightKg = optDouble("goalWeightKg", 75.0),
                    activityLevel = runCatching { ActivityLevel.valueOf(optString("activityLevel", "MODERATE")) }.getOrDefault(ActivityLevel.MODERATE),
                    goalType = runCatching { GoalType.valueOf(optString("goalType", "LOSE")) }.getOrDefault(GoalType.LOSE),
                    calorieOverride = if (isNull("calorieOverride")) null else optInt("calorieOverride"),
                    proteinGoalG = if (isNull("proteinGoalG")) null else optInt("proteinGoalG"),
                    carbsGoalG = if (isNull("carbsGoalG")) null else optInt("carbsGoalG"),
                    fatGoalG = if (isNull("fatGoalG")) null else optInt("fatGoalG"),
                    onboardingComplete = optBoolean("onboardingComplete", false)
                )
            }
        }.getOrDefault(Profile())
    }

    /**
     * Enums are written by name so that loadProfile can parse them with valueOf. Passing a null
     * goal to put removes that key instead of storing a value, and loadProfile reads the missing
     * key back as null. Each call overwrites the whole stored profile.
     */
    fun saveProfile(p: Profile) {
        val json = JSONObject()
            .put("name", p.name)
            .put("age", p.age)
            .put("sex", p.sex.name)
            .put("heightCm", p.heightCm)
            .put("weightKg", p.weightKg)
            .put("goalWeightKg", p.goalWeightKg)
            .put("activityLevel", p.activityLevel.name)
            .put("goalType", p.goalType.name)
            .put("calorieOverride", p.calorieOverride)
            .put("proteinGoalG", p.proteinGoalG)
            .put("carbsGoalG", p.carbsGoalG)
            .put("fatGoalG", p.fatGoalG)
            .put("onboardingComplete", p.onboardingComplete)
        prefs.edit().putString("profile", json.toString()).apply()
    }

    /**
     * A missing key and malformed JSON both fall back to the default AppPreferences. A readable
     * object loads each field separately, with the defaults shown below.
     */
    fun loadPreferences(): AppPreferences {
        val raw = prefs.getString("app_preferences", null) ?: return AppPreferences()
        return runCatching {
            JSONObject(raw).run {
                // A missing or non-array "trackingModules" value is read as an empty array, which
                // the step below turns into NUTRITION only.
                val modulesJson = optJSONArray("trackingModules") ?: JSONArray()
                // Unknown module names are dropped one at a time instead of failing the whole
                // load. For example, ["NUTRITION","UNKNOWN"] gives {NUTRITION}. If nothing
                // survives, as with ["UNKNOWN"] or [], the set becomes {NUTRITION}, so the result
                // is never empty.
                val modules = buildSet {
                    for (index in 0 until modulesJson.length()) {
                        runCatching { TrackingModule.valueOf(modulesJson.getString(index)) }.getOrNull()?.let(::add)
                    }
                }.ifEmpty { setOf(TrackingModule.NUTRITION) }
                AppPreferences(
                    language = runCatching {
                        // Any other name that is not an AppLanguage constant makes valueOf throw,
                        // and the language falls back to ENGLISH.
                        val stored = optString("language", "ENGLISH")
                        // Older stores used SERBO_CROATIAN, which now maps to CROATIAN
                        if (stored == "SERBO_CROATIAN") AppLanguage.CROATIAN else AppLanguage.valueOf(stored)
                    }.getOrDefault(AppLanguage.ENGLISH),
                    trackingModules = modules,
                    waterGoalMl = optInt("waterGoalMl", 2000),
                    stepGoal = optInt("stepGoal", 8000),
                    sleepGoalMinutes = optInt("sleepGoalMinutes", 480),
                    healthConnectEnabled = optBoolean("healthConnectEnabled", false)
                )
            }
        }.getOrDefault(AppPreferences())
    }

    /**
     * The language is written as its current constant name, so a stored SERBO_CROATIAN is
     * rewritten as CROATIAN on the next save after a load. Modules are stored as an array of names
     * in set iteration order. Because they come from a set, no name appears twice.
     */
    fun savePreferences(value: AppPreferences) {
        val json = JSONObject()
            .put("language", value.language.name)
            .put("trackingModules", JSONArray(value.trackingModules.map { it.name }))
            .put("waterGoalMl", value.waterGoalMl)
            .put("stepGoal", value.stepGoal)
            .put("sleepGoalMinutes", value.sleepGoalMinutes)
            .put("healthConnectEnabled", value.healthConnectEnabled)
        prefs.edit().putString("app_preferences", json.toString()).apply()
    }

    /**
     * A missing key or unreadable JSON gives the default SubscriptionState. Timestamps are
     * epoch-millisecond longs that default to 0 when absent.
     */
    fun loadSubscription(): SubscriptionState {
        val raw = prefs.getString("subscription", null) ?: return SubscriptionState()
        return runCatching {
            JSONObject(raw).run {
                // optString with no fallback returns an empty string for a missing key, and takeIf
                // turns a blank id or token into null. This matches saveSubscription, which leaves
                // out the key when the value is null. An unknown tier name falls back to FREE.
                SubscriptionState(
                    tier = runCatching { SubscriptionTier.valueOf(optString("tier", SubscriptionTier.FREE.name)) }.getOrDefault(SubscriptionTier.FREE),
                    trialStartedAtMs = optLong("trialStartedAtMs", 0L),
                    trialEndsAtMs = optLong("trialEndsAtMs", 0L),
                    activeProductId = optString("activeProductId").takeIf { it.isNotBlank() },
                    purchaseToken = optString("purchaseToken").takeIf { it.isNotBlank() },
                    subscriptionExpiryMs = optLong("subscriptionExpiryMs", 0L)
                )
            }
        }.getOrDefault(SubscriptionState())
    }

    /**
     * Writes the tier by name so loadSubscription can parse it. A null product id or purchase
     * token removes its key, and the load reads that back as null.
     */
    fun saveSubscription(value: SubscriptionState) {
        val json = JSONObject()
            .put("tier", value.tier.name)
            .put("trialStartedAtMs", value.trialStartedAtMs)
            .put("trialEndsAtMs", value.trialEndsAtMs)
            .put("activeProductId", value.activeProductId)
            .put("purchaseToken", value.purchaseToken)
            .put("subscriptionExpiryMs", value.subscriptionExpiryMs)
        prefs.edit().putString("subscription", json.toString()).apply()
    }

    /**
     * The whole parse is wrapped in runCatching. A missing id, date, meal, foodId, foodName,
     * servings, calories, protein, carbs or fat in any entry, or a meal name that is not a
     * MealType, therefore makes the entire diary load as an empty list, not just that entry.
     */
    fun loadDiary(): List<DiaryEntry> {
        // The "[]" default gives an empty diary when nothing is stored. The elvis operator only
        // covers the nullable return type of getString.
        val raw = prefs.getString("diary", "[]") ?: "[]"
        return runCatching {
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    val carbs = obj.getDouble("carbs")
                    val fat = obj.getDouble("fat")
                    // Optional nutrients default to 0, and negative stored values are raised to 0.
                    // Carbs and fat above are used as stored.
                    val fiber = obj.optDouble("fiber", 0.0).coerceAtLeast(0.0)
                    // Reads "sugars" first and falls back to a "sugar" key when "sugars" is
                    // absent, so both spellings load.
                    val sugars = obj.optDouble("sugars", obj.optDouble("sugar", 0.0)).coerceAtLeast(0.0)
                    val saturatedFat = obj.optDouble("saturatedFat", 0.0).coerceAtLeast(0.0)
                    val transFat = obj.optDouble("transFat", 0.0).coerceAtLeast(0.0)
                    // A stored positive starch value is kept. Otherwise starch is derived and
                    // floored at zero: carbs 30, sugars 8 and fiber 4 give 18, while carbs 10,
                    // sugars 8 and fiber 4 give 0. saveDiary writes starches even when they are
                    // zero, so a stored 0 is worked out again on every load.
                    val starches = obj.optDouble("starches", 0.0).coerceAtLeast(0.0).takeIf { it > 0.0 }
                        ?: (carbs - sugars - fiber).coerceAtLeast(0.0)
                    // Uses the same rule for fat: a positive stored value wins, otherwise the
                    // value is fat minus saturated minus trans, floored at zero. For example, fat
                    // 20, saturated 6 and trans 1 give 13.
                    val unsaturatedFat = obj.optDouble("unsaturatedFat", 0.0).coerceAtLeast(0.0).takeIf { it > 0.0 }
                        ?: (fat - saturatedFat - transFat).coerceAtLeast(0.0)
                    // Brand and servingLabel fall back to "Generic" and "serving" when absent. A
                    // missing or blank mealScanId becomes null.
                    add(
                        DiaryEntry(
                            id = obj.getString("id"),
                            date = obj.getString("date"),
                            meal = MealType.valueOf(obj.getString("meal")),
                            foodId = obj.getString("foodId"),
                            foodName = obj.getString("foodName"),
                            brand = obj.optString("brand", "Generic"),
                            servings = obj.getDouble("servings"),
                            servingLabel = obj.optString("servingLabel", "serving"),
                            calories = obj.getDouble("calories"),
                            protein = obj.getDouble("protein"),
                            carbs = carbs,
                            fat = fat,
                            fiber = fiber,
                            sugars = sugars,
                            starches = starches,
                            saturatedFat = saturatedFat,
                            transFat = transFat,
                            unsaturatedFat = unsaturatedFat,
                            foodWaterMl = obj.optDouble("foodWaterMl", 0.0).coerceAtLeast(0.0),
                            mealScanId = obj.optString("mealScanId").takeIf(String::isNotBlank)
                        )
                    )
                }
            }
        }.getOrDefault(emptyList())
    }

    /**
     * Writes every field loadDiary reads, including the derived starch and unsaturated fat values.
     * A null mealScanId removes that key. The stored list is replaced in full, in the given order,
     * with no size limit here.
     */
    fun saveDiary(items: List<DiaryEntry>) {
        val arr = JSONArray()
        items.forEach { entry ->
            arr.put(
                JSONObject()
                    .put("id", entry.id)
                    .put("date", entry.date)
                    .put("meal", entry.meal.name)
                    .put("foodId", entry.foodId)
                    .put("foodName", entry.foodName)
                    .put("brand", entry.brand)
                    .put("servings", entry.servings)
                    .put("servingLabel", entry.servingLabel)
                    .put("calories", entry.calories)
                    .put("protein", entry.protein)
                    .put("carbs", entry.carbs)
                    .put("fat", entry.fat)
                    .put("fiber", entry.fiber)
                    .put("sugars", entry.sugars)
                    .put("starches", entry.starches)
                    .put("saturatedFat", entry.saturatedFat)
                    .put("transFat", entry.transFat)
                    .put("unsaturatedFat", entry.unsaturatedFat)
                    .put("foodWaterMl", entry.foodWaterMl)
                    .put("mealScanId", entry.mealScanId)
            )
        }
        prefs.edit().putString("diary", arr.toString()).apply()
    }

    /**
     * Unlike loadDiary, this parse is not wrapped. Malformed JSON, or an entry missing any of its
     * five fields, throws to the caller. Minutes and calories burned are read as whole numbers.
     */
    fun loadExercises(): List<ExerciseEntry> {
        // The "[]" default gives an empty list when nothing is stored.
        val arr = JSONArray(prefs.getString("exercises", "[]") ?: "[]")
        return buildList {
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                add(
                    ExerciseEntry(
                        id = obj.getString("id"),
                        date = obj.getString("date"),
                        name = obj.getString("name"),
                        minutes = obj.getInt("minutes"),
                        caloriesBurned = obj.getInt("caloriesBurned")
                    )
                )
            }
        }
    }

    /**
     * Replaces the stored list in full and keeps the given order. Entries are not deduplicated or
     * capped.
     */
    fun saveExercises(items: List<ExerciseEntry>) {
        val arr = JSONArray()
        items.forEach { entry ->
            arr.put(
                JSONObject()
                    .put("id", entry.id)
                    .put("date", entry.date)
                    .put("name", entry.name)
                    .put("minutes", entry.minutes)
                    .put("caloriesBurned", entry.caloriesBurned)
            )
        }
        prefs.edit().putString("exercises", arr.toString()).apply()
    }

    /**
     * Both date and kg are required, and a missing one throws to the caller. Entries come back in
     * stored order, with no sorting or merging of repeated dates.
     */
    fun loadWeights(): List<WeightEntry> {
        val arr = JSONArray(prefs.getString("weights", "[]") ?: "[]")
        return buildList {
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                add(WeightEntry(date = obj.getString("date"), kg = obj.getDouble("kg")))
            }
        }
    }

    /**
     * Stores the entries exactly as given. Two entries for the same date are both kept.
     */
    fun saveWeights(items: List<WeightEntry>) {
        val arr = JSONArray()
        items.forEach { entry ->
            arr.put(JSONObject().put("date", entry.date).put("kg", entry.kg))
        }
        prefs.edit().putString("weights", arr.toString()).apply()
    }

    /**
     * Only date is required. Steps and sleep default to 0 and both sources default to "Manual"
     * when absent. Malformed JSON throws to the caller.
     */
    fun loadWellness(): List<WellnessEntry> {
        val arr = JSONArray(prefs.getString("wellness", "[]") ?: "[]")
        return buildList {
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                add(
                    WellnessEntry(
                        date = obj.getString("date"),
                        steps = obj.optInt("steps", 0),
                        sleepMinutes = obj.optInt("sleepMinutes", 0),
                        sleepSource = obj.optString("sleepSource", "Manual"),
                        stepsSource = obj.optString("stepsSource", "Manual")
                    )
                )
            }
        }
    }

    /**
     * Replaces the stored list in full. The source strings are written as given, and loadWellness
     * reads them back with "Manual" as the fallback.
     */
    fun saveWellness(items: List<WellnessEntry>) {
        val arr = JSONArray()
        items.forEach { entry ->
            arr.put(
                JSONObject()
                    .put("date", entry.date)
                    .put("steps", entry.steps)
                    .put("sleepMinutes", entry.sleepMinutes)
                    .put("sleepSource", entry.sleepSource)
                    .put("stepsSource", entry.stepsSource)
            )
        }
        prefs.edit().putString("wellness", arr.toString()).apply()
    }

    /**
     * Each day's water total uses its own int key built from the date string exactly as given, so
     * date D maps to "water_D". The save side and the read side must format dates the same way. A
     * date that was never saved returns 0.
     */
    fun waterFor(date: String): Int = prefs.getInt("water_$date", 0)

    /**
     * Overwrites that day's total rather than adding to it, so callers pass the new running total.
     * These per-day keys are not removed anywhere in this class.
     */
    fun saveWater(date: String, ml: Int) {
        prefs.edit().putInt("water_$date", ml).apply()
    }

    /**
     * The elvis-style orEmpty turns a nullable result into an empty set, so callers always get a
     * set.
     */
    fun loadFavorites(): Set<String> = prefs.getStringSet("favorites", emptySet()).orEmpty()

    /**
     * Replaces the whole stored id set. String sets keep no order.
     */
    fun saveFavorites(ids: Set<String>) {
        prefs.edit().putStringSet("favorites", ids.toSet()).apply()
    }


    /**
     * Entries that are not JSON objects, or that lack a non-blank id, are skipped by foodFromJson
     * instead of failing the load. distinctBy then keeps the first entry for each id.
     */
    fun loadFavoriteFoods(): List<FoodItem> {
        val arr = JSONArray(prefs.getString("favorite_food_items", "[]") ?: "[]")
        return buildList {
            for (i in 0 until arr.length()) {
                foodFromJson(arr.optJSONObject(i))?.let(::add)
            }
        }.distinctBy { it.id }
    }

    /**
     * Removes repeated ids first, keeping the first occurrence, and then keeps only the last 500
     * items by position. For example, 620 distinct items store items 121 to 620. Items pass
     * through foodToJson, so the verified and custom flags are saved.
     */
    fun saveFavoriteFoods(items: List<FoodItem>) {
        val arr = JSONArray()
        items.distinctBy { it.id }.takeLast(500).forEach { item -> arr.put(foodToJson(item)) }
        prefs.edit().putString("favorite_food_items", arr.toString()).apply()
    }

    /**
     * Reads false until setNotificationPermissionPrompted has stored a value.
     */
    fun notificationPermissionPrompted(): Boolean = prefs.getBoolean("notification_permission_prompted", false)

    /**
     * The default argument means a bare call records that the prompt has been shown. Passing false
     * clears that record.
     */
    fun setNotificationPermissionPrompted(value: Boolean = true) {
        prefs.edit().putBoolean("notification_permission_prompted", value).apply()
    }

    /**
     * Only one date is held. orEmpty gives a non-null result when nothing has been stored.
     */
    fun smartWaterReminderDate(): String = prefs.getString("smart_water_reminder_date", "").orEmpty()

    /**
     * Replaces any earlier date. The string is stored exactly as given, so comparisons depend on
     * callers using one format.
     */
    fun saveSmartWaterReminderDate(date: String) {
        prefs.edit().putString("smart_water_reminder_date", date).apply()
    }

    /**
     * Used only for favorite foods. Unlike saveCustomFoods, it also writes the verified and custom
     * flags. A null barcode removes that key, and foodFromJson reads that back as null.
     */
    private fun foodToJson(f: FoodItem): JSONObject = JSONObject()
        .put("id", f.id)
        .put("name", f.name)
        .put("brand", f.brand)
        .put("servingLabel", f.servingLabel)
        .put("servingGrams", f.servingGrams)
        .put("calories", f.calories)
        .put("protein", f.protein)
        .put("carbs", f.carbs)
        .put("fat", f.fat)
        .put("fiber", f.fiber)
        .put("sugar", f.sugar)
        .put("starch", f.starch)
        .put("saturatedFat", f.saturatedFat)
        .put("transFat", f.transFat)
        .put("unsaturatedFat", f.unsaturatedFat)
        .put("waterMl", f.waterMl)
        .put("sodiumMg", f.sodiumMg)
        .put("barcode", f.barcode)
        .put("verified", f.verified)
        .put("custom", f.custom)

    /**
     * Returns null for a missing object or for a missing or blank id, which lets loadFavoriteFoods
     * skip bad entries instead of throwing.
     */
    private fun foodFromJson(o: JSONObject?): FoodItem? {
        if (o == null) return null
        val id = o.optString("id").takeIf { it.isNotBlank() } ?: return null
        // Every nutrient read here defaults to 0 and has negative values raised to 0. This keeps
        // the starch and fat subtractions below from working on negative inputs.
        val carbs = o.optDouble("carbs", 0.0).coerceAtLeast(0.0)
        val fiber = o.optDouble("fiber", 0.0).coerceAtLeast(0.0)
        val sugar = o.optDouble("sugar", 0.0).coerceAtLeast(0.0)
        val fat = o.optDouble("fat", 0.0).coerceAtLeast(0.0)
        val saturatedFat = o.optDouble("saturatedFat", 0.0).coerceAtLeast(0.0)
        val transFat = o.optDouble("transFat", 0.0).coerceAtLeast(0.0)
        // Missing or non-positive serving grams become 100. Starch and unsaturated fat are used as
        // stored only when positive; otherwise they are derived. For example, carbs 25, sugar 5
        // and fiber 3 give starch 17. verified defaults to true when absent, and custom defaults
        // to false.
        return FoodItem(
            id = id,
            name = o.optString("name", "Food"),
            brand = o.optString("brand", "Generic"),
            servingLabel = o.optString("servingLabel", "100 g"),
            servingGrams = o.optDouble("servingGrams", 100.0).takeIf { it > 0.0 } ?: 100.0,
            calories = o.optDouble("calories", 0.0).coerceAtLeast(0.0),
            protein = o.optDouble("protein", 0.0).coerceAtLeast(0.0),
            carbs = carbs,
            fat = fat,
            fiber = fiber,
            sugar = sugar,
            starch = o.optDouble("starch", 0.0).takeIf { it > 0.0 } ?: (carbs - sugar - fiber).coerceAtLeast(0.0),
            saturatedFat = saturatedFat,
            transFat = transFat,
            unsaturatedFat = o.optDouble("unsaturatedFat", 0.0).takeIf { it > 0.0 } ?: (fat - saturatedFat - transFat).coerceAtLeast(0.0),
            waterMl = o.optDouble("waterMl", 0.0).coerceAtLeast(0.0),
            sodiumMg = o.optDouble("sodiumMg", 0.0).coerceAtLeast(0.0),
            barcode = o.optString("barcode").takeIf { it.isNotBlank() },
            verified = o.optBoolean("verified", true),
            custom = o.optBoolean("custom", false)
        )
    }

    /**
     * Requires id, name, calories, protein, carbs and fat, and throws to the caller if any is
     * missing. Values are used as stored, without raising negatives to zero. Every item gets
     * verified false and custom true, whatever the stored JSON contains.
     */
    fun loadCustomFoods(): List<FoodItem> {
        // The "[]" default gives an empty list when nothing is stored.
        val arr = JSONArray(prefs.getString("customFoods", "[]") ?: "[]")
        return buildList {
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                add(
                    FoodItem(
                        id = obj.getString("id"),
                        name = obj.getString("name"),
                        brand = obj.optString("brand", "Custom"),
                        servingLabel = obj.optString("servingLabel", "1 serving"),
                        servingGrams = obj.optDouble("servingGrams", 100.0),
                        calories = obj.getDouble("calories"),
                        protein = obj.getDouble("protein"),
                        carbs = obj.getDouble("carbs"),
                        fat = obj.getDouble("fat"),
                        fiber = obj.optDouble("fiber", 0.0),
                        sugar = obj.optDouble("sugar", 0.0),
                        starch = obj.optDouble("starch", (obj.optDouble("carbs", 0.0) - obj.optDouble("sugar", 0.0) - obj.optDouble("fiber", 0.0)).coerceAtLeast(0.0)),
                        saturatedFat = obj.optDouble("saturatedFat", 0.0),
                        transFat = obj.optDouble("transFat", 0.0),
                        unsaturatedFat = obj.optDouble("unsaturatedFat", 0.0),
                        waterMl = obj.optDouble("waterMl", 0.0),
                        sodiumMg = obj.optDouble("sodiumMg", 0.0),
                        barcode = obj.optString("barcode").takeIf { it.isNotBlank() },
                        verified = false,
                        custom = true
                    )
                )
            }
        }
    }

    /**
     * Does not write verified or custom, because loadCustomFoods sets both flags itself. Replaces
     * the stored list in full, with no size limit here.
     */
    fun saveCustomFoods(items: List<FoodItem>) {
        val arr = JSONArray()
        items.forEach { item ->
            arr.put(
                JSONObject()
                    .put("id", item.id)
                    .put("name", item.name)
                    .put("brand", item.brand)
                    .put("servingLabel", item.servingLabel)
                    .put("servingGrams", item.servingGrams)
                    .put("calories", item.calories)
                    .put("protein", item.protein)
                    .put("carbs", item.carbs)
                    .put("fat", item.fat)
                    .put("fiber", item.fiber)
                    .put("sugar", item.sugar)
                    .put("starch", item.starch)
                    .put("saturatedFat", item.saturatedFat)
                    .put("transFat", item.transFat)
                    .put("unsaturatedFat", item.unsaturatedFat)
                    .put("waterMl", item.waterMl)
                    .put("sodiumMg", item.sodiumMg)
                    .put("barcode", item.barcode)
            )
        }
        prefs.edit().putString("customFoods", arr.toString()).apply()
    }


    /**
     * Only each scan's id is required. createdAtMs reads as 0 and date and imagePath as empty
     * strings when absent. The totals and overallConfidence that are read without a fallback come
     * back as NaN when their key is missing. Malformed JSON throws to the caller.
     */
    fun loadMealScans(): List<MealScanRecord> {
        val arr = JSONArray(prefs.getString("mealScans", "[]") ?: "[]")
        return buildList {
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                // A scan with no items array loads with an empty item list.
                val itemsArr = obj.optJSONArray("items") ?: JSONArray()
                val items = buildList {
                    for (j in 0 until itemsArr.length()) {
                        val itemObj = itemsArr.getJSONObject(j)
                        // Item nutrients default to 0 and are floored at zero before they feed the
                        // starch and unsaturated fat derivations below. grams, calories, protein
                        // and confidence are taken as stored.
                        val carbs = itemObj.optDouble("carbs", 0.0).coerceAtLeast(0.0)
                        val fiber = itemObj.optDouble("fiber", 0.0).coerceAtLeast(0.0)
                        // Only the "sugars" spelling is read here. There is no "sugar" fallback as
                        // there is in loadDiary.
                        val sugars = itemObj.optDouble("sugars", 0.0).coerceAtLeast(0.0)
                        val fat = itemObj.optDouble("fat", 0.0).coerceAtLeast(0.0)
                        val saturatedFat = itemObj.optDouble("saturatedFat", 0.0).coerceAtLeast(0.0)
                        val transFat = itemObj.optDouble("transFat", 0.0).coerceAtLeast(0.0)
                        add(
                            ScannedMealItem(
                                name = itemObj.optString("name", "Food"),
                                grams = itemObj.optDouble("grams", 0.0),
                                calories = itemObj.optDouble("calories", 0.0),
                                protein = itemObj.optDouble("protein", 0.0),
                                carbs = carbs,
                                fat = fat,
                                fiber = fiber,
                                sugars = sugars,
                                starches = itemObj.optDouble("starches", 0.0).coerceAtLeast(0.0).takeIf { it > 0.0 }
                                    ?: (carbs - sugars - fiber).coerceAtLeast(0.0),
                                saturatedFat = saturatedFat,
                                transFat = transFat,
                                unsaturatedFat = itemObj.optDouble("unsaturatedFat", 0.0).coerceAtLeast(0.0).takeIf { it > 0.0 }
                                    ?: (fat - saturatedFat - transFat).coerceAtLeast(0.0),
                                foodWaterMl = itemObj.optDouble("foodWaterMl", 0.0).coerceAtLeast(0.0),
                                confidence = itemObj.optDouble("confidence", 0.0)
                            )
                        )
                    }
                }
                // A missing or blank savedMeal becomes null. A name that is not a MealType also
                // becomes null instead of throwing, so one bad meal name does not fail the scan.
                add(
                    MealScanRecord(
                        id = obj.getString("id"),
                        createdAtMs = obj.optLong("createdAtMs"),
                        date = obj.optString("date"),
                        imagePath = obj.optString("imagePath"),
                        totalCalories = obj.optDouble("totalCalories"),
                        totalProtein = obj.optDouble("totalProtein"),
                        totalCarbs = obj.optDouble("totalCarbs"),
                        totalFat = obj.optDouble("totalFat"),
                        totalFiber = obj.optDouble("totalFiber", 0.0),
                        totalSugars = obj.optDouble("totalSugars", 0.0),
                        totalStarches = obj.optDouble("totalStarches", 0.0),
                        totalGoodFat = obj.optDouble("totalGoodFat", 0.0),
                        totalLimitFat = obj.optDouble("totalLimitFat", 0.0),
                        totalFoodWaterMl = obj.optDouble("totalFoodWaterMl", 0.0),
                        overallConfidence = obj.optDouble("overallConfidence"),
                        items = items,
                        savedMeal = obj.optString("savedMeal").takeIf(String::isNotBlank)?.let { runCatching { MealType.valueOf(it) }.getOrNull() }
                    )
                )
            }
        }
    }

    /**
     * Keeps only the last 250 scans by list position. Saving 300 scans stores the last 250, and
     * the first 50 are no longer in storage after this call.
     */
    fun saveMealScans(scans: List<MealScanRecord>) {
        val arr = JSONArray()
        scans.takeLast(250).forEach { scan ->
            val itemsArr = JSONArray()
            // Each scan's items are nested as their own array under "items", in the same field
            // layout that loadMealScans reads.
            scan.items.forEach { item ->
                itemsArr.put(
                    JSONObject()
                        .put("name", item.name)
                        .put("grams", item.grams)
                        .put("calories", item.calories)
                        .put("protein", item.protein)
                        .put("carbs", item.carbs)
                        .put("fat", item.fat)
                        .put("fiber", item.fiber)
                        .put("sugars", item.sugars)
                        .put("starches", item.starches)
                        .put("saturatedFat", item.saturatedFat)
                        .put("transFat", item.transFat)
                        .put("unsaturatedFat", item.unsaturatedFat)
                        .put("foodWaterMl", item.foodWaterMl)
                        .put("confidence", item.confidence)
                )
            }
            // A null savedMeal removes that key, and loadMealScans reads it back as null.
            arr.put(
                JSONObject()
                    .put("id", scan.id)
                    .put("createdAtMs", scan.createdAtMs)
                    .put("date", scan.date)
                    .put("imagePath", scan.imagePath)
                    .put("totalCalories", scan.totalCalories)
                    .put("totalProtein", scan.totalProtein)
                    .put("totalCarbs", scan.totalCarbs)
                    .put("totalFat", scan.totalFat)
                    .put("totalFiber", scan.totalFiber)
                    .put("totalSugars", scan.totalSugars)
                    .put("totalStarches", scan.totalStarches)
                    .put("totalGoodFat", scan.totalGoodFat)
                    .put("totalLimitFat", scan.totalLimitFat)
                    .put("totalFoodWaterMl", scan.totalFoodWaterMl)
                    .put("overallConfidence", scan.overallConfidence)
                    .put("items", itemsArr)
                    .put("savedMeal", scan.savedMeal?.name)
            )
        }
        prefs.edit().putString("mealScans", arr.toString()).apply()
    }

    /**
     * optLong returns 0 for entries that are not numbers. The filter then removes zero and
     * negative values, so only positive timestamps are returned.
     */
    fun aiUsageTimestamps(): List<Long> {
        val arr = JSONArray(prefs.getString("ai_usage", "[]") ?: "[]")
        return buildList {
            for (i in 0 until arr.length()) add(arr.optLong(i))
        }.filter { it > 0L }
    }

    /**
     * Stores only the last 500 values by position. For example, 520 timestamps keep the final 500.
     */
    fun saveAiUsageTimestamps(values: List<Long>) {
        prefs.edit().putString("ai_usage", JSONArray(values.takeLast(500)).toString()).apply()
    }

    /**
     * Returns null when no crash text has been stored or after savePendingCrash(null).
     */
    fun pendingCrash(): String? = prefs.getString("pending_crash", null)

    /**
     * Passing null removes the key. Any other text is cut to its first 12000 characters, so a
     * 15000-character report is stored as its first 12000.
     */
    fun savePendingCrash(value: String?) {
        if (value == null) prefs.edit().remove("pending_crash").apply()
        else prefs.edit().putString("pending_crash", value.take(12000)).apply()
    }
}
