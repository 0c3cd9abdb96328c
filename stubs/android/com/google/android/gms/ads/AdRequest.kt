// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves.
// Plain value types with only the members AdsManager and FreeScanBannerAd use.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder { fun build() = AdRequest() }
}

class AdSize(val width: Int, val height: Int) {
    companion object { val BANNER = AdSize(320, 50) }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
