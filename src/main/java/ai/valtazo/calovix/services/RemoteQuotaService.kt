package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.AiQuota
import ai.valtazo.calovix.data.SubscriptionTier
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The server's count of this device's AI scans in the current week. */
object RemoteQuotaService {
    // Throws on any failure; fetchRemoteQuota turns that into null and AppViewModel counts locally.
    suspend fun fetch(deviceKey: String, tier: SubscriptionTier): AiQuota = withContext(Dispatchers.IO) {
        val response = apiRequest("/v1/quota?device_key=${urlParam(deviceKey)}&tier=${tier.name}")
        val json = response.json?.takeIf { response.ok } ?: throw IOException("quota HTTP ${response.code}")
        AiQuota(json.getInt("used"), json.getInt("limit"), json.optString("period", "this_week"))
    }
}
