// Stand-in for the User Messaging Platform SDK (com.google.android.ump), which no registry here
// serves. Only the members ConsentManager calls, with plain behaviour: the consent update succeeds,
// ads may be requested, privacy options are required, and the options form is a plain dialog.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

class FormError(val errorCode: Int, val message: String)

fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }
fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(error: FormError) }
fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(error: FormError?) }

class ConsentRequestParameters private constructor() {
    class Builder { fun build() = ConsentRequestParameters() }
}

class ConsentInformation internal constructor() {
    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus get() = PrivacyOptionsRequirementStatus.REQUIRED

    fun canRequestAds(): Boolean = true

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    ) = onSuccess.onConsentInfoUpdateSuccess()
}

object UserMessagingPlatform {
    private val information = ConsentInformation()

    fun getConsentInformation(context: Context): ConsentInformation = information

    // No consent form is required here, so it completes at once without an error.
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: OnConsentFormDismissedListener) =
        listener.onConsentFormDismissed(null)

    fun showPrivacyOptionsForm(activity: Activity, listener: OnConsentFormDismissedListener) {
        AlertDialog.Builder(activity)
            .setTitle("Privacy options")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { listener.onConsentFormDismissed(null) }
            .show()
    }
}
