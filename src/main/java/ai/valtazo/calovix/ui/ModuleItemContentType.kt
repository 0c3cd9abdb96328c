package ai.valtazo.calovix.ui

// Maps a list index to the content type of the module at that index
internal class ModuleItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
