/*
 * Checks two things shown over the main content: the InfoPanel message after a paid donation,
 * which hides itself, and the loading overlay that covers a home-card click while an interstitial
 * is still loading. The billing flow is scripted through BillingStandIn before launch. Main-looper
 * time is advanced explicitly, so each assert looks at a known moment after the click. A third
 * test adds a light sensor and checks that the home screen shows the sensor card instead of the
 * overlay.
 */
package ru.quavilio.apkextractor.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import databinding.AppsHeaderBinding
import databinding.ContentLayoutBinding
import databinding.LoadingOverlayBinding
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingStandIn
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.widget.InfoPanel
import databinding.DonateBinding

/** The info panel's messages and the loading overlay. */
@RunWith(RobolectricTestRunner::class)
class PanelTest {

    /**
     * The overlay's visibility is read from the root LinearLayout of the loading panel binding.
     */
    private fun overlay(activity: MainActivity) = (Launch.content(activity).loadingPanel as LoadingOverlayBinding).root as LinearLayout

    private fun panelText(panel: InfoPanel): String {
        // Depth-first: returns the view itself if it is a TextView, otherwise the first TextView
        // found among its children in order. The !! below throws if the panel holds none.
        fun find(v: View): TextView? = when (v) {
            is TextView -> v
            is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return find(panel)!!.text.toString()
    }

    @Test
    fun infoPanelShowsAMessageThenHides() {
        // A paid donation (the billing stand-in answers the flow as paid) shows the thanks.
        BillingStandIn.resetForTest()
        // resetForTest clears earlier state so products and answers don't carry over between
        // tests; the donate_3_dollars product, priced $3.00, is added before launch.
        BillingStandIn.addProductForTest("donate_3_dollars", BillingClient.ProductType.INAPP, "$3.00")
        val activity = Launch.start(launches = 1).get()
        val panel = Launch.content(activity).infoPanel as InfoPanel
        assertEquals(View.GONE, panel.visibility)
        // The actions button opens the donate screen, whose donate3Button starts the purchase
        // flow.
        Launch.bar(activity).actionsButton.performClick()
        Launch.idle()

        // answerNextFlowAsPaidForTest must come before the click so that the flow the click starts
        // is answered as paid.
        BillingStandIn.answerNextFlowAsPaidForTest()
        (Launch.content(activity).donateSection as DonateBinding).donate3Button.performClick()
        // After 500 ms of looper time the panel is already expected to be visible, well before the
        // auto-hide.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(activity.getString(R.string.message_thanks), panelText(panel))
        // It goes by itself after three seconds.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, panel.visibility)
        // Hiding also clears the text, so the found TextView reads "" afterwards.
        assertEquals("", panelText(panel))
    }

    @Test
    fun loadingOverlayCoversTheWaitForAnAd() {
        installApp("org.example.notes", "Notes")
        // adsRemoved = false keeps ads on, so an interstitial is loaded at start.
        val activity = Launch.start(launches = 1, adsRemoved = false).get()
        val header = (Launch.content(activity).homeSection as ContentLayoutBinding).header as AppsHeaderBinding
        assertEquals(View.GONE, overlay(activity).visibility)
        // The first list opens after the interstitial loaded at start.
        (header.userRow as View).performClick()
        // Step by step until the list opens: the next interstitial is then asked for, not yet here.
        var steps = 0
        // runOneTask advances a single posted task at a time, capped at 100 steps, so the loop
        // stops as soon as screen 0 opens and no later task runs.
        while (activity.controller.currentScreen != 0 && steps++ < 100) shadowOf(Looper.getMainLooper()).runOneTask()
        // The menu action returns to screen 3 directly, without opening the drawer.
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_apps, 0)
        assertEquals(3, activity.controller.currentScreen)

        // The next interstitial is still loading: the overlay covers the wait, and back waits too.
        (header.systemRow as View).performClick()
        assertEquals(View.VISIBLE, overlay(activity).visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)

        // One second of looper time lets the pending interstitial finish; the overlay then goes
        // and the system list, list 1 on screen 0, opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, overlay(activity).visibility)
        assertEquals(0, activity.controller.currentScreen)
        assertEquals(1, activity.controller.currentList)
    }

    @Test
    fun sensorsShowTheirCardNotTheOverlay() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // The light sensor is added to the shadow SensorManager before launch, so it is already
        // there when the home screen is built.
        val manager = context.getSystemService(android.content.Context.SENSOR_SERVICE) as android.hardware.SensorManager
        val light = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_LIGHT)
        org.robolectric.Shadows.shadowOf(manager).addSensor(light)

        val activity = Launch.start(launches = 1).get()
        val sensors = (Launch.content(activity).homeSection as ContentLayoutBinding).attached as ContentLayoutBinding

        assertEquals(View.GONE, overlay(activity).visibility)
        assertTrue((sensors.root as View).isShown)
        assertEquals(View.VISIBLE, (sensors.lightText as TextView).visibility)
        // The reading is expected to end with the "lx" unit.
        assertTrue((sensors.lightText as TextView).text.toString().endsWith("lx"))
    }
}
