package ai.valtazo.calovix.services

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Google Play subscriptions for the paywall. Every purchase seen (bought or restored) goes to
 * [onPurchase], which decides the tier; this class grants nothing itself. Without Google Play the
 * setup fails and [status] reads "billing_unavailable".
 */
class BillingManager(context: Context, private val onPurchase: (Purchase) -> Unit) {
    companion object {
        val PRODUCT_IDS = listOf(
            "calovix_premium_monthly", "calovix_premium_yearly",
            "calovix_premium_plus_monthly", "calovix_premium_plus_yearly"
        )
    }

    // A LocalizedText key or null.
    var status by mutableStateOf<String?>(null)
    val prices = mutableStateMapOf<String, String>()

    private val details = mutableMapOf<String, ProductDetails>()
    private var connected = false
    // Billing callbacks may come on a background thread; state changes and onPurchase run on main.
    private val main = Handler(Looper.getMainLooper())
    private val client = BillingClient.newBuilder(context.applicationContext)
        .setListener { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) main.post { handOn(purchases.orEmpty())?.let { status = it } }
        }
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .enableAutoServiceReconnection()
        .build()

    fun connect() {
        status = "checking_purchases"
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                main.post {
                    connected = result.responseCode == BillingClient.BillingResponseCode.OK
                    if (connected) {
                        queryPrices()
                        restore()
                    } else {
                        status = "billing_unavailable"
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                main.post { connected = false }
            }
        })
    }

    private fun queryPrices() {
        val products = PRODUCT_IDS.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.SUBS).build()
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, found ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryProductDetailsAsync
            main.post {
                found.productDetailsList.forEach { product ->
                    details[product.productId] = product
                    product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
                        ?.let { prices[product.productId] = it.formattedPrice }
                }
            }
        }
    }

    fun launchPurchase(activity: Activity, productId: String) {
        val product = details[productId]
        val offer = product?.subscriptionOfferDetails?.firstOrNull()
        if (!connected || product == null || offer == null) {
            status = "billing_unavailable"
            return
        }
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).setOfferToken(offer.offerToken).build()
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
    }

    fun restore() {
        if (!connected) {
            status = "billing_unavailable"
            return
        }
        status = "checking_purchases"
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        client.queryPurchasesAsync(params) { result, purchases ->
            main.post {
                status = if (result.responseCode == BillingClient.BillingResponseCode.OK) handOn(purchases) else "billing_unavailable"
            }
        }
    }

    // Returns the status key: "subscription_activated" when a purchased one was handed on, else null.
    private fun handOn(purchases: List<Purchase>): String? {
        purchases.forEach { purchase ->
            onPurchase(purchase)
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { }
            }
        }
        return if (purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) "subscription_activated" else null
    }

    fun close() {
        client.endConnection()
        connected = false
    }
}
