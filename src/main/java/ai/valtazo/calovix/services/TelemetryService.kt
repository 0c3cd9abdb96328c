/*
 * Sends JSON POSTs to the server for install registration, events, errors and payment records.
 * Each public method builds a JSONObject and hands it to post inside runCatching, so network
 * failures come back as a failed Result instead of throwing. The response body is never read, and
 * a status outside 200..299 does not make the Result fail. The base URL is read from the system
 * property on every access.
 */
package ai.valtazo.calovix.services

import ai.valtazo.calovix.data.SubscriptionTier
import android.content.Context
import android.os.Build
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object TelemetryService {

    // The one API base for every client of the server; the system property calovix.api.base points
    // it at another host, such as the stub server on this machine.
    val baseUrl: String get() = System.getProperty("calovix.api.base") ?: "https://api.nutrition-service.example:8000"

    /**
     * Reading responseCode waits for the server's reply. The stream matching that status is then
     * closed, and disconnect runs even when the write or status read throws, so the exception
     * still reaches the caller's runCatching.
     */
    private fun post(path: String, payload: JSONObject) {
        val connection = (URL("${baseUrl.trimEnd('/')}$path").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            // Timeouts are in milliseconds: 8 seconds to connect and 12 seconds to read.
            connectTimeout = 8_000
            readTimeout = 12_000
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
        }
        try {
            connection.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
            if (connection.responseCode !in 200..299) {
                connection.errorStream?.close()
            } else {
                connection.inputStream?.close()
            }
        } finally {
            connection.disconnect()
        }
    }

    fun registerInstall(context: Context, installationId: String, language: String, deviceKey: String): Result<Unit> = runCatching {
        post("/v1/installations/register", JSONObject().apply {
            put("installation_id", installationId)
            put("device_key", deviceKey)
            put("app_version", "3.2.1")
            put("android_version", Build.VERSION.RELEASE ?: "")
            // trim drops the leading or trailing space left when the manufacturer or model is
            // empty.
            put("device_model", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
            put("language", language)
        })
    }

    fun event(installationId: String, name: String, tier: SubscriptionTier, properties: JSONObject = JSONObject()): Result<Unit> = runCatching {
        post("/v1/events", JSONObject().apply {
            put("installation_id", installationId)
            put("event_name", name)
            // The plan is sent as the enum constant's name.
            put("plan", tier.name)
            put("app_version", "3.2.1")
            put("properties", properties)
        })
    }

    fun error(installationId: String, source: String, message: String, stack: String = ""): Result<Unit> = runCatching {
        post("/v1/errors", JSONObject().apply {
            put("installation_id", installationId)
            put("source", source)
            // Message and stack are cut to 4,000 and 12,000 characters; shorter strings pass
            // through whole.
            put("message", message.take(4_000))
            put("stack", stack.take(12_000))
            put("app_version", "3.2.1")
        })
    }

    /**
     * The amount goes as integer cents and the status string is passed through unchanged, together
     * with the device key and purchase token.
     */
    fun payment(
        installationId: String,
        deviceKey: String,
        productId: String,
        purchaseToken: String,
        amountCents: Int,
        currency: String,
        status: String
    ): Result<Unit> = runCatching {
        post("/v1/payments/record", JSONObject().apply {
            put("installation_id", installationId)
            put("device_key", deviceKey)
            put("product_id", productId)
            put("purchase_token", purchaseToken)
            put("amount_cents", amountCents)
            put("currency", currency)
            put("status", status)
        })
    }
}
