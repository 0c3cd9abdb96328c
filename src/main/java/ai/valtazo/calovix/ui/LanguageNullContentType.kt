package ai.valtazo.calovix.ui

// Default content type for language list items
internal object LanguageNullContentType : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
