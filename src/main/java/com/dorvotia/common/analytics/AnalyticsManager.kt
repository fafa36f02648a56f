/*
 * Sends each event to Amplitude, AppsFlyer and Firebase Analytics, and sets the user ID and
 * properties on Amplitude only.
 */
package com.dorvotia.common.analytics

import android.content.Context

import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics

import org.json.JSONObject

object AnalyticsManager {
    fun sendAnalyticsEvent(context: Context?, event: String) {
        // With a null context nothing is logged anywhere, not even to Amplitude, which takes no
        // context here.
        context?.let {
            Amplitude.getInstance().logEvent(event)
            AppsFlyerLib.getInstance().trackEvent(it, event, null)
            FirebaseAnalytics.getInstance(it).logEvent(event, null)
        }
    }

    fun sendUserProperties(userId: String, userProperties: JSONObject) {
        Amplitude.getInstance().setUserId(userId)
        Amplitude.getInstance().setUserProperties(userProperties)
    }
}
