package ai.valtazo.calovix.ui

import ai.valtazo.calovix.data.AppLanguage

// Maps a list index to the content type of the language at that index
internal class LanguageItemContentType(private val contentType: (AppLanguage) -> Any?, private val items: List<AppLanguage>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
