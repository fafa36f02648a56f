/*
 * Shows a "rate this app" prompt built from PromtDetails, gated by a wait period and a rated flag
 * kept in private SharedPreferences. showIfNeeded shows the prompt only when daysToWaitReached
 * passes and isRated is false. It builds a new dialog with AlertDialog.Builder rather than showing
 * this instance. Declining stamps the current time so the wait starts over, while rating opens the
 * store listing and sets the flag so the prompt stops. Analytics events are sent when the prompt
 * is shown and on each button.
 */
package com.dorvotia.common.dialogs

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri

import com.dorvotia.common.analytics.AnalyticsManager
import com.dorvotia.common.model.PromtDetails

class RateAlertDialog(context: Context) : AlertDialog(context) {
    private val preferences: SharedPreferences

    init {
        preferences = context.getSharedPreferences("pref_name", Context.MODE_PRIVATE)
    }

    fun showIfNeeded(promtDetails: PromtDetails) {
        // Shows once showAfterAgain days have passed since the first check or the last decline,
        // and the user has not rated.
        if (daysToWaitReached(promtDetails.showAfterAgain) && !isRated()) {
            AlertDialog.Builder(context)
                    .setMessage(promtDetails.title)
                    .setNegativeButton(promtDetails.cancelTitle) { dialog, which ->
                        preferences.edit()
                                .putLong(SHOWED_PROMT_ALERT, System.currentTimeMillis())
                                .apply()
                        AnalyticsManager.sendAnalyticsEvent(context, "rate_popup_no_clicked")
                        dialog.dismiss()
                    }
                    .setPositiveButton(promtDetails.rateTitle) { dialog, which ->
                        val uri = Uri.parse("market://details?id=" + context.packageName)
                        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                        // NO_HISTORY keeps the store screen out of the back stack, and
                        // MULTIPLE_TASK lets it open in its own task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                        try {
                            context.startActivity(goToMarket)
                        } catch (e: ActivityNotFoundException) {
                            // Runs when no app handles the market: scheme, so the same listing
                            // opens as a web page instead.
                            context.startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
                        }

                        // Set after the launch attempt, so once the user presses rate, isRated
                        // keeps the prompt from appearing again.
                        preferences.edit().putBoolean(USER_RATED, true).apply()
                        AnalyticsManager.sendAnalyticsEvent(context, "rate_popup_rate_clicked")
                    }
                    .show()

            AnalyticsManager.sendAnalyticsEvent(context, "rate_popup_showed")
        }
    }

    private fun daysToWaitReached(days: Int): Boolean {
        // The first check starts the wait.
        if (!preferences.contains(SHOWED_PROMT_ALERT)) {
            preferences.edit().putLong(SHOWED_PROMT_ALERT, System.currentTimeMillis()).apply()
        }
        // apply updates the in-memory values at once, so on the first call this read sees the time
        // just written and the default is not used.
        val lastShowedDate = preferences.getLong(SHOWED_PROMT_ALERT, System.currentTimeMillis())
        // The 24L makes the product a Long so large day counts cannot overflow Int; for days = 3
        // the wait is 259,200,000 ms, and with days = 0 the check passes on the very first call.
        return System.currentTimeMillis() >= lastShowedDate + days * 24L * 60 * 60 * 1000
    }

    private fun isRated(): Boolean {
        return preferences.getBoolean(RateAlertDialog.USER_RATED, false)
    }

    companion object {
        val USER_RATED = "user_rated"
        val SHOWED_PROMT_ALERT = "showed_promt_alert"
    }
}
