/*
 * Shows a settings screen that reports whether ads are personalized and lets the user reset ad
 * consent. Each resume asks ConsentInformation for fresh status, and the listener turns the result
 * into a show flag and a personalized flag. applyConsentState then moves the view update onto the
 * UI thread. The AdController made in onCreate is destroyed on back navigation or reset, and reset
 * returns RESULT_OK before finishing.
 */
package top.jalverio.board

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

import top.jalverio.departures.R

import ads.AdController

class SettingsActivity : Activity() {
    private var adController: AdController? = null

    /**
     * The action-bar Up arrow goes through onBackPressed so the ad controller is destroyed just as
     * on a hardware back press.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Consent is requested again on every resume, so the row reflects any change made while
        // the screen was hidden.
        requestConsentUpdate()
    }

    private fun requestConsentUpdate() {
        val consentInfo = ConsentInformation.getInstance(this)
        consentInfo.requestConsentInfoUpdate(arrayOf("pub-0000000000000000"), ConsentUpdateListener(consentInfo, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.settings)

        adController = AdController(this)

        // Show the Up button in the action bar.
        try {
            actionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (exc: Exception) {
        }

    }

    override fun onBackPressed() {
        adController?.destroy()

        super.onBackPressed()
    }

    private fun showText(textView: TextView?, stringId: Int, toggle: Boolean) {
        if (textView == null)
            return
        if (toggle) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
        }

        textView.visibility = View.VISIBLE
        textView.setText(stringId)
    }

    internal inner class ConsentUpdateListener(private val consentInfo: ConsentInformation, private val activity: SettingsActivity) : ConsentInfoUpdateListener {

        override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
            // The row appears only for EEA or unknown locations; for example, an EEA user with
            // NON_PERSONALIZED status gives applyConsentState(true, false), which shows the row
            // with "no".
            if (consentInfo.isRequestLocationInEeaOrUnknown) {
                activity.applyConsentState(true, consentStatus == ConsentStatus.PERSONALIZED)
            } else {
                activity.applyConsentState(false, false)
            }
        }

        override fun onFailedToUpdateConsentInfo(errorDescription: String) {
            // A failed update is handled like a location outside the EEA, so the row is hidden.
            activity.applyConsentState(false, false)
        }

    }

    internal fun applyConsentState(toggle: Boolean, personalized: Boolean) {
        // runOnUiThread makes the view update run on the UI thread whichever thread delivers the
        // listener callback.
        runOnUiThread { applyPersonalizedView(this@SettingsActivity, toggle, personalized) }
    }

    fun setTextById(viewId: Int, stringId: Int, toggle: Boolean) {
        // The cast throws if the id finds no view or a view that is not a TextView.
        val view = findViewById<View>(viewId) as TextView
        showText(view, stringId, toggle)
    }

    companion object {

        // Shows the personalized-ads row only when consent applies and fills in its yes/no value.
        private fun applyPersonalizedView(activity: SettingsActivity, show: Boolean, personalized: Boolean) {
            val view = activity.findViewById<View>(R.id.personalizedContainer)
            view?.visibility = if (show) View.VISIBLE else View.GONE
            activity.setTextById(R.id.isPersonalized, if (personalized) R.string.yes else R.string.no, false)
        }
    }

    fun resetConsent(view: View) {
        // Clears the SDK's stored consent state before ads are released and the caller receives
        // RESULT_OK.
        ConsentInformation.getInstance(this).reset()
        adController?.destroy()
        setResult(RESULT_OK)
        finish()
    }
}
