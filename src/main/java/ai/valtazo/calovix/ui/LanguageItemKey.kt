package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage

// Maps a list index to the key of the language at that index
internal class LanguageItemKey(private val key: (AppLanguage) -> Any, private val items: List<AppLanguage>) : (Int) -> Any { override fun invoke(index: Int): Any = key(items[index]) }
