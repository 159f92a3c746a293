/*
 * Robolectric tests for SettingsActivity's up arrow, its personalized-ads row, the reset-consent
 * action, and the up and back buttons. The store helper writes consent into the "consent"
 * SharedPreferences file that the ConsentInformation stub reads, and a freshly opened activity
 * then picks it up. Each test stores consent before calling open().
 */
package top.jalverio.board

import android.app.ActionBar
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.ads.consent.ConsentInformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import top.jalverio.departures.R

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * commit() writes synchronously, so the next open() sees the values. status must be a
     * ConsentStatus name, or the stub's valueOf throws.
     */
    private fun store(status: String, inEea: Boolean = true) =
        RuntimeEnvironment.getApplication().getSharedPreferences("consent", Context.MODE_PRIVATE).edit()
            .putString("status", status).putBoolean("inEeaOrUnknown", inEea).commit()

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun value(activity: Activity) = activity.findViewById<TextView>(R.id.isPersonalized)!!.text.toString()

    private fun row(activity: Activity) = activity.findViewById<View>(R.id.personalizedContainer)!!

    @Test
    fun opensSettingsScreen() {
        val activity = open()
        // The and-mask isolates the home-as-up bit, so other display flags don't affect the check.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.actionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        assertEquals(View.VISIBLE, row(activity).visibility)
        // Nothing is stored, so the stub reports UNKNOWN with inEeaOrUnknown defaulting to true:
        // the row shows with "No".
        assertEquals("No", value(activity))
    }

    @Test
    fun personalizedRowFollowsConsent() {
        store("NON_PERSONALIZED")
        assertEquals("No", value(open()))
        store("PERSONALIZED", false)
        // Outside the EEA the row is hidden even when consent is PERSONALIZED.
        assertEquals(View.GONE, row(open()).visibility)
        store("PERSONALIZED")
        val activity = open()
        assertEquals("Yes", value(activity))
        // A failed update hides the row and turns the value back to "No".
        activity.ConsentUpdateListener(ConsentInformation.getInstance(activity), activity).onFailedToUpdateConsentInfo("offline")
        assertEquals(View.GONE, row(activity).visibility)
        assertEquals("No", value(activity))
    }

    @Test
    fun resetConsentWipesConsent() {
        store("PERSONALIZED")
        val activity = open()
        (row(activity).parent as ViewGroup).getChildAt(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        // adController is private, so reflection reads it. AdController.destroy nulls its activity
        // field, so a null here means destroy ran.
        val ads = SettingsActivity::class.java.getDeclaredField("adController").apply { isAccessible = true }.get(activity)!!
        assertNull(ads.javaClass.getDeclaredField("activity").apply { isAccessible = true }.get(ads))
        // reset() cleared the prefs, so a new activity sees UNKNOWN and shows "No".
        assertEquals("No", value(open()))
    }

    @Test
    fun upAndBackLeaveTheScreen() {
        val up = open()
        up.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(up.isFinishing)
        val back = open()
        back.onBackPressed()
        assertTrue(back.isFinishing)
    }
}
