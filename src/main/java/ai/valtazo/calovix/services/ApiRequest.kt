package ai.valtazo.calovix.services

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/** Status code and parsed body (null when the body is empty or not JSON). */
internal class ApiResponse(val code: Int, val json: JSONObject?) {
    val ok: Boolean get() = code in 200..299
}

/**
 * One blocking call to the API server at TelemetryService.baseUrl: a GET without [body], a JSON
 * POST with it. Connection and I/O failures throw; a non-2xx status is returned, not thrown.
 */
internal fun apiRequest(path: String, body: JSONObject? = null, readTimeoutMs: Int = 12_000): ApiResponse {
    val connection = (URL("${TelemetryService.baseUrl.trimEnd('/')}$path").openConnection() as HttpURLConnection).apply {
        requestMethod = if (body == null) "GET" else "POST"
        connectTimeout = 8_000
        readTimeout = readTimeoutMs
        setRequestProperty("Accept", "application/json")
        if (body != null) {
            doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
    }
    try {
        body?.let { json -> connection.outputStream.use { it.write(json.toString().toByteArray(Charsets.UTF_8)) } }
        val code = connection.responseCode
        val text = (if (code in 200..299) connection.inputStream else connection.errorStream)
            ?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
        return ApiResponse(code, runCatching { JSONObject(text) }.getOrNull())
    } finally {
        connection.disconnect()
    }
}

internal fun urlParam(value: String): String = URLEncoder.encode(value, "UTF-8")
