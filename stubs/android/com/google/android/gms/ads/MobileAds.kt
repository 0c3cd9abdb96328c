// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves.
// Initialization has nothing to set up and reports completion at once.
package com.google.android.gms.ads

import android.content.Context

class InitializationStatus

fun interface OnInitializationCompleteListener { fun onInitializationComplete(status: InitializationStatus) }

object MobileAds {
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete(InitializationStatus())
}
