/*
 * Removes the observer from the owner's lifecycle when the Compose effect that returned this
 * object is disposed. After that, the observer receives no more lifecycle events.
 */
package ai.valtazo.calovix.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ProfileObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {

    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
