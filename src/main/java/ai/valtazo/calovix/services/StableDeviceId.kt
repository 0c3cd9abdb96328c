/*
 * Derives a quota key as the lowercase hex SHA-256 of a versioned prefix, the package name and the
 * Android ID. It uses "unknown-device" when the ID lookup throws or returns null or blank.
 */
package ai.valtazo.calovix.services

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

object StableDeviceId {

    fun quotaKey(context: Context): String {
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull().orEmpty().ifBlank { "unknown-device" }

        return sha256("calovix-quota-v1|${context.packageName}|$androidId")
    }

    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
