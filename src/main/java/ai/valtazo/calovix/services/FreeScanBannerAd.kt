package ai.valtazo.calovix.services

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

@Composable
fun FreeScanBannerAd(modifier: Modifier = Modifier) {
    // Without ad consent, a 1dp spacer keeps the layout in place of the banner.
    if (!AdsManager.canRequestAds) {
        Spacer(
            modifier
                .fillMaxWidth()
                .height(1.dp)
        )
        return
    }

    // This reads Compose state, so a change in consent swaps the banner and the spacer. The
    // factory builds and loads the AdView once per entry into composition, and onRelease destroys
    // it when it leaves, so its web view and refresh timers don't outlive the banner.
    AndroidView(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp),
        factory = { context ->
            AdView(context).apply {
                adUnitId = "ca-app-pub-0000000000000000/0000000002"
                setAdSize(AdSize.BANNER)
                loadAd(AdRequest.Builder().build())
            }
        },
        onRelease = { it.destroy() }
    )
}
