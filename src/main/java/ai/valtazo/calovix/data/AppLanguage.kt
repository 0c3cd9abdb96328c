/*
 * Supported interface languages, each pairing a short language tag with its name in its own
 * script.
 */
package ai.valtazo.calovix.data

enum class AppLanguage(val tag: String, val displayName: String) {
    ENGLISH("en", "English"),
    ARABIC("ar", "العربية"),
    GERMAN("de", "Deutsch"),
    FRENCH("fr", "Français"),
    CROATIAN("hr", "Hrvatski"),
    SPANISH("es", "Español"),
    PORTUGUESE("pt", "Português")
}
