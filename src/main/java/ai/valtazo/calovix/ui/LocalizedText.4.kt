package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage
import java.util.Locale

fun text(language: AppLanguage, key: String): String {
    val typed: Map<String, String> = when (language) {
        AppLanguage.ENGLISH -> en
        AppLanguage.ARABIC -> ar
        AppLanguage.GERMAN -> de
        AppLanguage.FRENCH -> fr
        AppLanguage.CROATIAN -> croatian
        AppLanguage.SPANISH -> es
        AppLanguage.PORTUGUESE -> pt
    }
    // Falls back to English, then to the key itself, so "daily_goal" shows as "Daily goal" instead
    // of failing.
    return typed[key] ?: en[key] ?: key.replace('_', ' ').replaceFirstChar { it.uppercase() }
}

fun textFormat(language: AppLanguage, key: String, vararg values: Pair<String, Any?>): String {
    // Replaces every "{name}"; a null value becomes empty, and placeholders with no matching pair
    // stay as written.
    return values.fold(text(language, key)) { acc, (name, value) ->
        acc.replace("{$name}", value?.toString().orEmpty())
    }
}

fun localeFor(language: AppLanguage): Locale = when (language) {
    AppLanguage.ENGLISH -> Locale.ENGLISH
    AppLanguage.ARABIC -> Locale.forLanguageTag("ar")
    AppLanguage.GERMAN -> Locale.GERMAN
    AppLanguage.FRENCH -> Locale.FRENCH
    AppLanguage.CROATIAN -> Locale.forLanguageTag("hr")
    AppLanguage.SPANISH -> Locale.forLanguageTag("es")
    AppLanguage.PORTUGUESE -> Locale.forLanguageTag("pt")
}
