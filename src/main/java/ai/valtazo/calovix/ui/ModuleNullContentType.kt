package ai.valtazo.calovix.ui

// Default content type for module list items
internal object ModuleNullContentType : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
