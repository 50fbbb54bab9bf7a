/*
 * Opens the About screen from the drawer, clicks each of its views and checks the intent started
 * or the toast shown. The shadow package manager starts with no browser or store. Each link test
 * therefore first expects a failure toast, then registers a VIEW handler with installHandler and
 * expects the intent to go out. The last test covers the debug dialog that five taps on the
 * version text open.
 */
package app.info

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import com.google.android.material.materialswitch.MaterialSwitch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.Launch
import ru.quavilio.apkextractor.activity.MainActivity
import settings.AppSettings
import databinding.InfoCardBinding

/** The About screen (1) and each of its actions. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {

    private lateinit var activity: MainActivity
    private lateinit var about: InfoCardBinding

    @Before
    fun setUp() {
        // A later launch with ads on and no REMOVE_ADS stored yet: the debug switch test checks
        // that switching it off writes REMOVE_ADS=false.
        activity = Launch.start(adsRemoved = false) { it.remove("REMOVE_ADS") }.get()
        // The drawer's "About" item.
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_installed, 0)
        // Runs the screen change that the menu action posted, before the binding is read.
        idle()
        about = activity.binding.content.aboutSection as InfoCardBinding
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Installs an app whose activity handles VIEW links of that scheme. */
    private fun installHandler(scheme: String) {
        // A separate component per scheme, so the https and market handlers do not share one
        // activity.
        val component = ComponentName("org.handler.$scheme", "org.handler.$scheme.Main")
        val pm = shadowOf(activity.packageManager)
        pm.addActivityIfNotPresent(component)
        val filter = IntentFilter(Intent.ACTION_VIEW)
        // Implicit intents sent to startActivity are matched as CATEGORY_DEFAULT, so the filter
        // needs that category to be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        filter.addDataScheme(scheme)
        pm.addIntentFilterForActivity(component, filter)
    }

    /**
     * Idles after the click so that any work the click posted has run before the test asserts.
     */
    private fun click(view: Any?) {
        (view as View).performClick()
        idle()
    }

    /**
     * Removes a started intent from Robolectric's record, so a later call does not see it again;
     * null means none is left.
     */
    private fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun aboutShowsTheVersion() {
        // After setUp the About screen (1) is current and its root is shown.
        assertEquals(1, activity.controller.currentScreen)
        assertEquals(View.VISIBLE, (about.root as View).visibility)
        assertEquals("1.0.24 (24)", about.versionText.text.toString())
    }

    @Test
    fun privacyPolicyAndVendorSiteNeedABrowser() {
        click(about.subtitleText)
        // There is no browser yet, so nothing starts and each click shows a toast, two in all.
        assertNull(nextStarted())
        assertEquals("Unable to find an app to open this", ShadowToast.getTextOfLatestToast())
        click(about.detailText)
        assertNull(nextStarted())
        assertEquals(2, ShadowToast.shownToastCount())

        installHandler("https")
        click(about.subtitleText)
        var started = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://policy.example/document"), started.data)
        click(about.detailText)
        started = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://vendor.example"), started.data)
        // Still two toasts, so neither successful click showed one.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun feedbackMailCarriesTheDeviceDetails() {
        click(about.titleText)
        val chooser = nextStarted()!!
        // Mail goes through a chooser that wraps a SENDTO mailto intent; the body carries the
        // device details as plain lines with no HTML breaks.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
        assertArrayEquals(arrayOf("contact@feedback.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("System App Remover feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("App ID: ru.quavilio.apkextractor"))
        assertTrue(text, text.contains("Manufacturer: robolectric Model: robolectric"))
        assertTrue(text, text.contains("Android version: 15 - 35"))
        assertTrue(text, text.contains("App version: 1.0.24 - 24"))
        assertTrue(text, text.contains("Locale: en_US - English"))
        assertFalse(text, text.contains("<br>"))
    }

    @Test
    fun feedbackWithoutAMailAppShowsAToast() {
        // With activity checking on, starting an intent that nothing resolves fails as it would on
        // a device, and the screen answers with a toast.
        shadowOf(activity.application).checkActivities(true)
        click(about.titleText)
        assertNull(nextStarted())
        assertEquals("Unable to find a mail app", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rateAndOtherAppsNeedTheStore() {
        // Without a market handler, the store page (secondRow) and the publisher search (firstRow)
        // each show their own toast.
        click(about.secondRow)
        assertNull(nextStarted())
        assertEquals("Unable to open the store page", ShadowToast.getTextOfLatestToast())
        click(about.firstRow)
        assertNull(nextStarted())
        assertEquals("Unable to open the store", ShadowToast.getTextOfLatestToast())

        installHandler("market")
        click(about.secondRow)
        assertEquals(Uri.parse("market://details?id=com.example.app"), nextStarted()!!.data)
        click(about.firstRow)
        val other = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, other.action)
        assertEquals("market://search?q=pub:Sample Publisher", other.data.toString())
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun shareAppSendsTheStoreLink() {
        click(about.thirdRow)
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        // Only the ending is checked, so the text may open with other words before the store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://play.google.com/store/apps/details?id=com.example.app"))

        // With checking on, sharing fails and shows a toast.
        shadowOf(activity.application).checkActivities(true)
        click(about.thirdRow)
        assertNull(nextStarted())
        assertEquals("Unable to share", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeAdsRowOpensTheDonateScreen() {
        click(about.fourthRow)
        // The remove-ads row switches to the donate screen, 4.
        assertEquals(4, activity.controller.currentScreen)
        assertEquals(View.VISIBLE, (activity.binding.content.donateSection as databinding.DonateBinding).root.visibility)
    }

    @Test
    fun fiveTapsOnTheVersionOpenTheDebugSwitch() {
        // Four taps are not enough; the fifth opens the dialog.
        repeat(4) { click(about.versionText) }
        assertNull(ShadowDialog.getLatestDialog())

        click(about.versionText)
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog)
        assertTrue(dialog.isShowing)
        val switch = dialog.findViewById<MaterialSwitch>(R.id.option_switch)
        assertFalse(switch.isChecked)

        // Turning the switch on sets the debug field and stores PREF_DEBUG_PURCHASES as true.
        click(switch)
        assertTrue(AppSettings.getInstance().debugMode)
        assertTrue(AppSettings.getInstance().prefs.getBoolean("PREF_DEBUG_PURCHASES", false))

        click(switch)
        assertFalse(AppSettings.getInstance().debugMode)
        assertFalse(AppSettings.getInstance().prefs.getBoolean("PREF_DEBUG_PURCHASES", true))
        // Reading with a default of true proves that REMOVE_ADS was written as false, since setUp
        // removed the key.
        assertFalse(AppSettings.getInstance().prefs.getBoolean("REMOVE_ADS", true))

        // Five more taps open it again.
        repeat(5) { click(about.versionText) }
        // A new dialog opens, so the tap count starts again after each opening.
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again !== dialog)
    }
}
