package ai.valtazo.calovix.services

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/** Ad consent through the User Messaging Platform; AdsManager holds the outcome. */
object ConsentManager {
    fun gather(activity: Activity) {
        val info = UserMessagingPlatform.getConsentInformation(activity)
        info.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { _ -> updateState(activity, info) } },
            // A failed update leaves the consent stored earlier, which canRequestAds still reports.
            { _ -> updateState(activity, info) }
        )
    }

    // Opened from Profile's ad_privacy entry, which shows only when AdsManager.privacyOptionsRequired.
    fun showPrivacyOptionsForm(activity: Activity) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { _ ->
            updateState(activity, UserMessagingPlatform.getConsentInformation(activity))
        }
    }

    private fun updateState(activity: Activity, info: ConsentInformation) {
        AdsManager.updatePrivacyState(
            activity,
            info.canRequestAds(),
            info.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        )
    }
}
