/*
 * Shows full-screen interstitial ads only when consent allows, enough user actions have built up
 * and a 90-second cooldown has passed. updatePrivacyState stores the consent flags as Compose
 * state and, on the first grant, starts the ads SDK, whose completion preloads one interstitial.
 * The scan and meal-saved entry points add weighted actions, then either show the single cached ad
 * or preload one. On every path onFinished runs, and when an ad shows it runs only after dismissal
 * or a failure to show.
 */
package ai.valtazo.calovix.services

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object AdsManager {
    /**
     * Gap between shown interstitials, measured from when a show starts.
     */
    private const val MIN_INTERSTITIAL_GAP_MS = 90_000L

    /**
     * Compose state, so composables such as the banner recompose when consent changes; only
     * updatePrivacyState writes it.
     */
    var canRequestAds by mutableStateOf(false)
        private set

    var privacyOptionsRequired by mutableStateOf(false)
        private set

    @Volatile private var initialized = false
    @Volatile private var loadingInterstitial = false
    @Volatile private var interstitial: InterstitialAd? = null
    @Volatile private var qualifyingActionsSinceInterstitial = 0
    @Volatile private var lastInterstitialAtMs = 0L

    fun updatePrivacyState(context: Context, allowed: Boolean, privacyOptionsRequired: Boolean) {
        this.privacyOptionsRequired = privacyOptionsRequired
        canRequestAds = allowed
        if (allowed) initialize(context)
    }

    private fun initialize(context: Context) {
        // The flag is set before the SDK call and never reset, so withdrawing and re-granting
        // consent doesn't initialize twice.
        if (initialized) return
        initialized = true
        MobileAds.initialize(context.applicationContext) {
            preloadInterstitial(context.applicationContext)
        }
    }

    fun preloadInterstitial(context: Context) {
        // At most one load in flight and one cached ad at a time; without consent nothing loads.
        if (!canRequestAds || loadingInterstitial || interstitial != null) return
        loadingInterstitial = true
        InterstitialAd.load(
            context.applicationContext,
            "ca-app-pub-0000000000000000/0000000001",
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    loadingInterstitial = false
                    interstitial = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    loadingInterstitial = false
                    interstitial = null
                }
            }
        )
    }

    fun showScanResultInterstitial(
        context: Context,
        onFinished: () -> Unit = {}
    ) {
        // A scan counts as two actions, so one scan alone meets the threshold, while meal saves
        // need two: the first gives 1, no ad; the second gives 2, eligible.
        qualifyingActionsSinceInterstitial += 2
        showInterstitialIfEligible(context, onFinished)
    }

    fun showMealSavedInterstitial(
        context: Context,
        onFinished: () -> Unit
    ) {
        qualifyingActionsSinceInterstitial += 1
        showInterstitialIfEligible(context, onFinished)
    }

    private fun showInterstitialIfEligible(
        context: Context,
        onFinished: () -> Unit
    ) {
        if (!canRequestAds) {
            onFinished()
            return
        }

        val now = System.currentTimeMillis()
        val enoughActions = qualifyingActionsSinceInterstitial >= 2
        // Zero means nothing has been shown yet, so the first eligible action skips the cooldown;
        // shown at 100000 and asked again at 150000 gives a gap of 50000, below 90000, so no ad.
        val cooldownPassed = lastInterstitialAtMs == 0L || now - lastInterstitialAtMs >= MIN_INTERSTITIAL_GAP_MS

        // The count is kept, so a later action can show the ad once the cooldown ends.
        if (!enoughActions || !cooldownPassed) {
            preloadInterstitial(context)
            onFinished()
            return
        }

        val activity = context.findActivity()
        val ad = interstitial
        // A context with no Activity in its wrapper chain can't host the ad.
        if (activity == null || ad == null) {
            preloadInterstitial(context)
            onFinished()
            return
        }

        // Cleared and reset before showing, so a second call can't reuse this ad, and the cooldown
        // starts even if the show then fails.
        interstitial = null
        qualifyingActionsSinceInterstitial = 0
        lastInterstitialAtMs = now
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                preloadInterstitial(context)
                onFinished()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                preloadInterstitial(context)
                onFinished()
            }
        }
        ad.show(activity)
    }

    /**
     * Unwraps ContextWrapper layers until an Activity turns up, or returns null at the end of the
     * chain.
     */
    private fun Context.findActivity(): Activity? {
        var current: Context? = this
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
