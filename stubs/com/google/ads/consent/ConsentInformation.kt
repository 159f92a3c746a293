// Stand-in for Google's consent SDK: no consent server is reached; consent is kept in the app's SharedPreferences.
package com.google.ads.consent

import android.content.Context

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)
    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

class ConsentInformation private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE)

    val isRequestLocationInEeaOrUnknown: Boolean
        get() = prefs.getBoolean("inEeaOrUnknown", true)

    /**
     * The stub ignores publisherIds and calls the listener at once with the stored status, never
     * onFailedToUpdateConsentInfo.
     */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        listener.onConsentInfoUpdated(ConsentStatus.valueOf(prefs.getString("status", "UNKNOWN")!!))
    }

    fun reset() {
        prefs.edit().clear().apply()
    }

    companion object {
        fun getInstance(context: Context) = ConsentInformation(context)
    }
}
