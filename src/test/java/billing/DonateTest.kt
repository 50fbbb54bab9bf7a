package billing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import databinding.DrawerBinding
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingStandIn
import com.yandex.mobile.ads.banner.BannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.Launch
import ru.quavilio.apkextractor.activity.MainActivity
import settings.AppSettings
import databinding.DonateBinding

/** The donate / remove-ads screen (4) through the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class DonateTest {

    /**
     * Product ids in the same order as the button, price, count and counter lists, so index i
     * names the same amount in all of them.
     */
    private val ids = listOf(
        "donate_1_5_dollar", "donate_3_dollars", "donate_5_dollars", "donate_10_dollars",
        "donate_15_dollars", "donate_30_dollars", "donate_50_dollars", "donate_100_dollars"
    )

    @Before
    fun setUp() {
        BillingStandIn.resetForTest()
    }

    /**
     * Runs only the main-looper tasks that are due now; the clock is not advanced.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A later launch that has never donated: ads on and no REMOVE_ADS stored at all. */
    private fun startController(): ActivityController<MainActivity> =
        Launch.start(adsRemoved = false) { it.remove("REMOVE_ADS") }

    private fun start(): MainActivity = startController().get()

    /** The drawer's "Remove ads" item. */
    private fun openDonateScreen(activity: MainActivity): DonateBinding {
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_remove_ads, 0)
        idle()
        // Screen 4 is the donate screen; the assertion fails early if the drawer item led anywhere
        // else.
        assertEquals(4, activity.controller.currentScreen)
        return activity.binding.content.donateSection as DonateBinding
    }

    private fun buttons(d: DonateBinding) = listOf(
        d.donate1_5Button, d.donate3Button, d.donate5Button, d.donate10Button,
        d.donate15Button, d.donate30Button, d.donate50Button, d.donate100Button
    )

    private fun prices(d: DonateBinding) = listOf(
        d.price1_5Text, d.price3Text, d.price5Text, d.price10Text,
        d.price15Text, d.price30Text, d.price50Text, d.price100Text
    ).map { it.text.toString() }

    private fun counts(d: DonateBinding) = listOf(
        d.count1_5Text, d.count3Text, d.count5Text, d.count10Text,
        d.count15Text, d.count30Text, d.count50Text, d.count100Text
    )

    private fun counters(): List<Int> {
        val s = AppSettings.getInstance()
        return listOf(
            s.donate1Counter, s.donate3Counter, s.donate5Counter, s.donate10Counter,
            s.donate15Counter, s.donate30Counter, s.donate50Counter, s.donate100Counter
        )
    }

    /**
     * The container the banner ad is placed in; its children show whether an ad is loaded.
     */
    private fun banner(activity: MainActivity) = activity.binding.content.topContainer as LinearLayout

    private fun nativeSlot(activity: MainActivity) =
        (activity.binding.content.promoSection as DrawerBinding).nativeAdContainer as ViewGroup

    @Test
    fun emptyStoreShowsNoPricesAndEveryTapFailsWithNothingCounted() {
        val activity = start()
        val donate = openDonateScreen(activity)
        // No product is registered, so every price text stays empty.
        assertEquals(List(8) { "" }, prices(donate))
        assertEquals("You have not donated yet", donate.statusText.text.toString())

        // None of these taps can start a paid flow, because the store holds no products.
        for (button in buttons(donate)) {
            button.performClick()
            idle()
        }

        assertEquals(List(8) { 0 }, counters())
        assertTrue(counts(donate).all { it.visibility == View.GONE })
        assertEquals("You have not donated yet", donate.statusText.text.toString())
        assertFalse(AppSettings.getInstance().adsRemoved)
        // REMOVE_ADS was never written, not even as false.
        assertFalse(AppSettings.getInstance().prefs.contains("REMOVE_ADS"))
        // Ads are still on: the banner container's first child is the banner ad view.
        assertTrue(banner(activity).getChildAt(0) is BannerAdView)
    }

    @Test
    fun failedTapAsksTheStoreAgainSoALaterTapCanSucceed() {
        val activity = start()
        val donate = openDonateScreen(activity)
        // The store gets the product after the screen asked for its products.
        BillingStandIn.addProductForTest("donate_5_dollars", BillingClient.ProductType.INAPP, "$4.99")
        // The price is still empty, because the screen's query ran before the product existed.
        assertEquals("", donate.price5Text.text.toString())

        donate.donate5Button.performClick()
        idle()
        // The failure made the holder ask the store again: the price is there now, nothing counted.
        assertEquals("$4.99", donate.price5Text.text.toString())
        assertEquals(0, AppSettings.getInstance().donate5Counter)

        // Queues a paid answer for the next purchase flow only.
        BillingStandIn.answerNextFlowAsPaidForTest()
        donate.donate5Button.performClick()
        idle()
        assertEquals(1, AppSettings.getInstance().donate5Counter)
    }

    @Test
    fun canceledFlowCountsNothing() {
        // Registered before start, so the screen's first query finds it.
        BillingStandIn.addProductForTest("donate_10_dollars", BillingClient.ProductType.INAPP, "$10.00")
        val activity = start()
        val donate = openDonateScreen(activity)
        assertEquals("$10.00", donate.price10Text.text.toString())

        // No paid answer is queued, so the flow ends without a purchase.
        donate.donate10Button.performClick()
        idle()

        assertEquals(List(8) { 0 }, counters())
        assertFalse(AppSettings.getInstance().adsRemoved)
        assertEquals("You have not donated yet", donate.statusText.text.toString())
    }

    @Test
    fun paidDonationIsCountedPersistedAndRemovesAdsAlsoAfterARestart() {
        BillingStandIn.addProductForTest("donate_3_dollars", BillingClient.ProductType.INAPP, "$3.00")
        val first = startController()
        val activity = first.get()
        // Before the donation, the banner container and the native slot hold one view each.
        assertEquals(1, banner(activity).childCount)
        assertEquals(1, nativeSlot(activity).childCount)
        val donate = openDonateScreen(activity)
        assertEquals("$3.00", donate.price3Text.text.toString())

        BillingStandIn.answerNextFlowAsPaidForTest()
        donate.donate3Button.performClick()
        idle()

        // Only the second counter, the 3-dollar one, moves from 0 to 1.
        assertEquals(listOf(0, 1, 0, 0, 0, 0, 0, 0), counters())
        assertEquals(View.VISIBLE, donate.count3Text.visibility)
        assertEquals("1", donate.count3Text.text.toString())
        assertEquals("Thank you for your donation! Ads are removed.", donate.statusText.text.toString())
        val prefs = AppSettings.getInstance().prefs
        // Each donation amount persists its counter under its own preferences key.
        assertEquals(1, prefs.getInt("PREF_DONATE_3_DOLLARS_COUNTER", 0))
        assertTrue(prefs.getBoolean("REMOVE_ADS", false))
        assertTrue(AppSettings.getInstance().adsRemoved)
        // The ad views leave the running activity at once, without a restart.
        assertEquals(0, banner(activity).childCount)
        assertEquals(0, nativeSlot(activity).childCount)

        // The next start reads the settings again and loads no ads.
        // (Not Launch.start: that would clear the stored donation.)
        first.pause().stop().destroy()
        // The settings are reread from the stored preferences, as a new process would read them.
        AppSettings.instance = AppSettings()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertTrue(AppSettings.getInstance().adsRemoved)
        assertEquals(0, banner(again).childCount)
        assertEquals(0, nativeSlot(again).childCount)
        val againDonate = openDonateScreen(again)
        // The count label is rebuilt from the persisted counter.
        assertEquals("1", againDonate.count3Text.text.toString())
        assertEquals("Thank you for your donation! Ads are removed.", againDonate.statusText.text.toString())
    }

    @Test
    fun eachButtonBuysItsOwnProduct() {
        // Product i is priced "P$i", so the prices read "P0" through "P7" in button order.
        ids.forEachIndexed { i, id -> BillingStandIn.addProductForTest(id, BillingClient.ProductType.INAPP, "P$i") }
        val activity = start()
        val donate = openDonateScreen(activity)
        assertEquals(List(8) { "P$it" }, prices(donate))

        // Each tap needs its own queued answer. After the third tap (i = 2), the counters read
        // 1,1,1,0,0,0,0,0.
        buttons(donate).forEachIndexed { i, button ->
            BillingStandIn.answerNextFlowAsPaidForTest()
            button.performClick()
            idle()
            assertEquals(List(8) { if (it <= i) 1 else 0 }, counters())
        }
        // Every count label is shown and reads "1".
        assertTrue(counts(donate).all { it.visibility == View.VISIBLE && (it as TextView).text == "1" })
    }
}
