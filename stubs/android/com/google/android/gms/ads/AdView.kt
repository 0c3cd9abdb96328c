// Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms.ads), which no
// registry here serves. It draws a plain grey box with the word "Ad" in its centre.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    private var size: AdSize = AdSize.BANNER
    private val fill = Paint().apply { color = Color.rgb(224, 224, 224) }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(33, 33, 33)
        textAlign = Paint.Align.CENTER
        textSize = 18 * context.resources.displayMetrics.density
    }

    fun setAdSize(adSize: AdSize) { size = adSize }

    fun loadAd(request: AdRequest) = invalidate()

    // The stand-in holds no web view or timers, so there is nothing to release.
    fun destroy() {}

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fill)
        // The baseline is moved down by half the text height so the word sits in the vertical centre.
        canvas.drawText("Ad", width / 2f, height / 2f - (label.descent() + label.ascent()) / 2, label)
    }
}
