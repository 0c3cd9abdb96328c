/*
 * Closes the billing manager when the Compose effect that returned this object is disposed.
 */
package ai.valtazo.calovix.ui

import ai.valtazo.calovix.services.BillingManager

import androidx.compose.runtime.DisposableEffectResult

class PaywallBillingDisposable(
    private val manager: BillingManager
) : DisposableEffectResult {

    override fun dispose() {
        manager.close()
    }
}
