/*
 * Default key function, giving null for every item it receives.
 */
package ai.valtazo.calovix.ui

internal object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
