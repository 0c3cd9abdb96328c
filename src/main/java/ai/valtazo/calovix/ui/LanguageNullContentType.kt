package ai.valtazo.calovix.ui

// Default content type for language list items
internal object LanguageNullContentType : (Any?) -> Nothing? { override fun invoke(p1: Any?): Nothing? = null }
