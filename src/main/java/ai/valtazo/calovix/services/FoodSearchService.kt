package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.FoodItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Remote food lookups; a failure reads as no result, so screens fall back to local foods. */
object FoodSearchService {
    suspend fun search(query: String, languageTag: String): List<FoodItem> =
        if (query.isBlank()) emptyList() else items("/v1/foods/search?q=${urlParam(query.trim())}&lang=${urlParam(languageTag)}")

    // Null for a 404 (unknown code) as well as for any failure.
    suspend fun barcode(code: String, languageTag: String): FoodItem? = withContext(Dispatchers.IO) {
        runCatching {
            val response = apiRequest("/v1/foods/barcode/${urlParam(code.trim())}?lang=${urlParam(languageTag)}")
            response.json?.optJSONObject("item")?.takeIf { response.ok }?.let(::serverFood)
        }.getOrNull()
    }

    suspend fun byIds(ids: Collection<String>, languageTag: String): List<FoodItem> =
        if (ids.isEmpty()) emptyList() else items("/v1/foods/by-ids?ids=${urlParam(ids.joinToString(","))}&lang=${urlParam(languageTag)}")

    private suspend fun items(path: String): List<FoodItem> = withContext(Dispatchers.IO) {
        runCatching {
            val response = apiRequest(path)
            val array = response.json?.optJSONArray("items")?.takeIf { response.ok } ?: return@runCatching emptyList()
            // A malformed item is skipped rather than failing the whole list.
            (0 until array.length()).mapNotNull { i -> array.optJSONObject(i)?.let { runCatching { serverFood(it) }.getOrNull() } }
        }.getOrDefault(emptyList())
    }

    private fun serverFood(o: JSONObject): FoodItem {
        val fat = o.getDouble("fat")
        val saturated = o.optDouble("saturated_fat", 0.0)
        val trans = o.optDouble("trans_fat", 0.0)
        return FoodItem(
            id = o.getString("id"),
            name = o.getString("name"),
            brand = o.optString("brand").ifBlank { "Generic" },
            servingLabel = o.optString("serving_label").ifBlank { "100 g" },
            servingGrams = o.optDouble("serving_grams", 100.0),
            calories = o.getDouble("calories"),
            protein = o.getDouble("protein"),
            carbs = o.getDouble("carbs"),
            fat = fat,
            fiber = o.optDouble("fiber", 0.0),
            sugar = o.optDouble("sugar", 0.0),
            saturatedFat = saturated,
            transFat = trans,
            unsaturatedFat = o.optDouble("unsaturated_fat", (fat - saturated - trans).coerceAtLeast(0.0)),
            waterMl = o.optDouble("water_ml", 0.0),
            sodiumMg = o.optDouble("sodium_mg", 0.0),
            // isNull also covers a JSON null, which optString would turn into "null".
            barcode = if (o.isNull("barcode")) null else o.getString("barcode").ifBlank { null },
            verified = o.optBoolean("verified", false),
            custom = false
        )
    }
}
