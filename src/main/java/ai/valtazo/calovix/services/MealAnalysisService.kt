package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.ScannedMealItem
import ai.valtazo.calovix.data.SubscriptionTier
import android.util.Base64
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

sealed interface MealAnalysisResult {
    data class Success(val items: List<ScannedMealItem>, val overallConfidence: Double) : MealAnalysisResult
    // The server refused the scan because this week's quota is used up (HTTP 429).
    data object QuotaUsed : MealAnalysisResult
    data class Failed(val message: String) : MealAnalysisResult
}

/** Sends a saved meal photo to the API server's analysis and reads back the items it found. */
object MealAnalysisService {
    suspend fun analyze(image: File, hint: String, languageTag: String, deviceKey: String, tier: SubscriptionTier): MealAnalysisResult =
        withContext(Dispatchers.IO) {
            try {
                val request = JSONObject()
                    .put("image_base64", Base64.encodeToString(image.readBytes(), Base64.NO_WRAP))
                    .put("hint", hint.trim())
                    .put("language", languageTag)
                    .put("device_key", deviceKey)
                    .put("tier", tier.name)
                // Analysis takes longer than the other calls, so the read timeout is longer.
                val response = apiRequest("/v1/meals/analyze", request, readTimeoutMs = 60_000)
                val json = response.json
                when {
                    response.code == 429 -> MealAnalysisResult.QuotaUsed
                    !response.ok || json == null -> MealAnalysisResult.Failed(json?.optString("error").orEmpty().ifBlank { "HTTP ${response.code}" })
                    else -> {
                        val array = json.getJSONArray("items")
                        MealAnalysisResult.Success((0 until array.length()).map { scannedItem(array.getJSONObject(it)) }, json.optDouble("overall_confidence", 0.0))
                    }
                }
            } catch (e: Exception) {
                // No suspension point runs inside the try, so this never swallows a cancellation.
                MealAnalysisResult.Failed(e.message ?: e::class.java.simpleName)
            }
        }

    private fun scannedItem(o: JSONObject) = ScannedMealItem(
        name = o.getString("name"),
        grams = o.getDouble("grams"),
        calories = o.getDouble("calories"),
        protein = o.getDouble("protein"),
        carbs = o.getDouble("carbs"),
        fat = o.getDouble("fat"),
        fiber = o.optDouble("fiber", 0.0),
        sugars = o.optDouble("sugars", 0.0),
        starches = o.optDouble("starches", 0.0),
        saturatedFat = o.optDouble("saturated_fat", 0.0),
        transFat = o.optDouble("trans_fat", 0.0),
        unsaturatedFat = o.optDouble("unsaturated_fat", 0.0),
        foodWaterMl = o.optDouble("food_water_ml", 0.0),
        confidence = o.optDouble("confidence", 0.0)
    )
}
