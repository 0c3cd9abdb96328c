package ai.valtazo.calovix.ui

// Maps a list index to the key of the module at that index
internal class ModuleItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
