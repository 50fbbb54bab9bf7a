/*
 * Starts MainActivity through Launch.start, then clicks home-screen rows or calls the ad manager's
 * listeners directly with chosen error codes. It checks the views the ad code fills and the
 * manager's flags. The main looper is run by hand, so queued ads SDK callbacks and delayed retries
 * happen only when a test idles, steps or advances it. In these checks screen 3 is the home screen
 * and screen 0 a list, with currentList 0 for the user apps and 1 for the system apps. Only error
 * code 3 is expected to schedule a retry, 10 s later.
 */
package ads

import android.app.Activity
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import databinding.AppsHeaderBinding
import databinding.DrawerBinding
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.nativeads.template.NativeBannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import databinding.ContentLayoutBinding
import databinding.LoadingOverlayBinding
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.activity.Launch
import ru.quavilio.apkextractor.activity.MainActivity
import settings.AppSettings
import java.time.Duration
import java.util.concurrent.Executor

/** The banner, the interstitial before a list opens, the native ad, failures and teardown. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Runs every main-looper task that is already due without moving the clock, so a retry posted
     * with a delay stays queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A later launch (the intro was seen), so the device-info home with the list rows opens; ads are on. */
    private fun start(): ActivityController<MainActivity> = Launch.start(adsRemoved = false)

    /** Started, but the ads SDK has not answered yet (its init is still queued on the main looper). */
    private fun startBeforeAdsAreReady(): MainActivity {
        // Launch.start runs the looper, which lets the SDK answer; so this start is made here.
        App.utils.background.executor = Executor { it.run() }
        // Registers file-system stats for the data directory so that storage queries made during
        // start-up get an answer.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400)
        // Written before the next line builds AppSettings, which reads the flag only once.
        Launch.prefs().edit().putBoolean("PREF_SHOW_ONBOARDING", false).commit()
        AppSettings.instance = AppSettings()
        // There is no idle between these lifecycle steps, so the ads SDK's queued initialisation
        // has not run yet, as the next line asserts.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume()
        assertFalse(controller.get().controller.adGate!!.adManager.sdkReady)
        return controller.get()
    }

    private fun topContainer(activity: MainActivity) = activity.binding.content.topContainer as LinearLayout

    private fun nativeSlot(activity: MainActivity) =
        (activity.binding.content.promoSection as DrawerBinding).nativeAdContainer as ViewGroup

    private fun overlay(activity: MainActivity) = (activity.binding.content.loadingPanel as LoadingOverlayBinding).root

    /**
     * A click on userRow opens list 0 and a click on systemRow opens list 1, as the tests below
     * assert.
     */
    private fun userAppsRow(activity: MainActivity) =
        ((activity.binding.content.homeSection as ContentLayoutBinding).header as AppsHeaderBinding).userRow as View

    private fun systemAppsRow(activity: MainActivity) =
        ((activity.binding.content.homeSection as ContentLayoutBinding).header as AppsHeaderBinding).systemRow as View

    /**
     * Collects the text of every TextView under a view, depth first in child order. Other leaf
     * views add nothing, so an ad's rendered text can be compared as one list.
     */
    private fun texts(view: View): List<String> {
        if (view is TextView) return listOf(view.text.toString())
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    @Test
    fun bannerIsAddedToTheTopContainerAtStart() {
        val activity = start().get()

        assertEquals(3, activity.controller.currentScreen)
        val top = topContainer(activity)
        assertEquals(View.VISIBLE, top.visibility)
        assertEquals(1, top.childCount)
        val banner = top.getChildAt(0)
        assertTrue(banner is BannerAdView)
        assertEquals(listOf("Ad"), texts(banner))
    }

    @Test
    fun nativeAdIsAddedToTheRecommendedScreen() {
        val activity = start().get()

        val slot = nativeSlot(activity)
        assertEquals(1, slot.childCount)
        assertTrue(slot.getChildAt(0) is NativeBannerView)
        assertEquals(listOf("Ad"), texts(slot.getChildAt(0)))
    }

    @Test
    fun listOpensAfterTheInterstitialIsDismissed() {
        val activity = start().get()
        val gate = activity.controller.adGate!!
        // start() has already run the looper, so the first interstitial is loaded.
        val firstAd = gate.adManager.interstitialAd
        assertNotNull(firstAd)

        userAppsRow(activity).performClick()
        // The ad is on screen; the list waits for its dismissal.
        assertTrue(gate.isBusy)
        // The screen stays 3 until the looper delivers the dismissal.
        assertEquals(3, activity.controller.currentScreen)

        // Idling delivers the dismissal, which opens list 0 and releases the gate.
        idle()
        assertEquals(0, activity.controller.currentScreen)
        assertEquals(0, activity.controller.currentList)
        assertFalse(gate.isBusy)
        // The shown ad is dropped and the next one is loaded for a later list.
        assertNotNull(gate.adManager.interstitialAd)
        assertNotSame(firstAd, gate.adManager.interstitialAd)
    }

    @Test
    fun listOpensWhenTheInterstitialFailsToShow() {
        val activity = start().get()
        val gate = activity.controller.adGate!!
        // A fake ad whose show reports a failure to the manager's own listener at once, so no
        // dismissal ever comes.
        val failing = object : InterstitialAd {
            override fun setAdEventListener(listener: InterstitialAdEventListener?) {}
            override fun show(activity: Activity) = gate.adManager.interstitialEventListener.onAdFailedToShow(AdError("not shown"))
        }
        // Replaces the preloaded ad so the click below shows the failing one.
        gate.adManager.interstitialAd = failing

        userAppsRow(activity).performClick()
        idle()
        // The failure alone, delivered while idling, must open the list and release the gate.
        assertEquals(0, activity.controller.currentScreen)
        assertFalse(gate.isBusy)
        // The failed ad is dropped and another one is loaded for a later list.
        assertNotNull(gate.adManager.interstitialAd)
        assertNotSame(failing, gate.adManager.interstitialAd)
    }

    @Test
    fun listWaitsWithTheOverlayForAnInterstitialStillLoading() {
        val activity = startBeforeAdsAreReady()

        // The SDK is not ready, so there is no ad to show; the click raises the loading overlay
        // and stays on the home screen.
        userAppsRow(activity).performClick()
        assertEquals(3, activity.controller.currentScreen)
        assertEquals(View.VISIBLE, overlay(activity).visibility)

        // Running the queued work ends the wait: the list opens and the overlay goes away.
        idle()
        assertEquals(0, activity.controller.currentScreen)
        assertEquals(View.GONE, overlay(activity).visibility)
    }

    @Test
    fun listOpensAtOnceWhenAdsAreRemoved() {
        // With ads removed there is no banner, no native view and no interstitial loaded, and the
        // click opens list 1 without any idling.
        val activity = Launch.start(adsRemoved = true).get()
        assertEquals(0, topContainer(activity).childCount)
        assertEquals(0, nativeSlot(activity).childCount)
        assertNull(activity.controller.adGate!!.adManager.interstitialAd)

        systemAppsRow(activity).performClick()

        assertEquals(0, activity.controller.currentScreen)
        assertEquals(1, activity.controller.currentList)
    }

    @Test
    fun failedInterstitialOpensTheWaitingListAndRetriesOnlyForCode3() {
        val activity = startBeforeAdsAreReady()
        val manager = activity.controller.adGate!!.adManager
        val looper = shadowOf(Looper.getMainLooper())
        // Let the SDK finish its init, which sends the interstitial request.
        var steps = 0
        // Steps one task at a time and stops as soon as the SDK is ready, so the interstitial
        // request is in flight but unanswered. The 500 bound turns a stuck init into a failed
        // assertion instead of an endless loop.
        while (!manager.sdkReady && steps++ < 500) looper.runOneTask()
        assertTrue(manager.interstitialLoading)

        systemAppsRow(activity).performClick()
        assertEquals(View.VISIBLE, overlay(activity).visibility)
        // Delivers error code 3 straight to a load listener while the list waits behind the
        // overlay.
        AdLoadListener(manager, 1).onAdFailedToLoad(AdRequestError(3, "network error"))

        // The list opens without an ad and no new request is sent now; one follows in 10 s.
        assertEquals(0, activity.controller.currentScreen)
        assertEquals(1, activity.controller.currentList)
        assertEquals(View.GONE, overlay(activity).visibility)
        assertFalse(manager.interstitialLoading)
        // The retry is only queued on the manager's handler; nothing has run it yet.
        assertTrue(manager.handler.hasCallbacks(manager.interstitialRetry))

        // Cleared first so that the next check sees only what code 2 would schedule.
        manager.handler.removeCallbacks(manager.interstitialRetry)
        AdLoadListener(manager, 1).onAdFailedToLoad(AdRequestError(2, "no fill"))
        assertFalse(manager.handler.hasCallbacks(manager.interstitialRetry))
        assertFalse(manager.interstitialLoading)
    }

    @Test
    fun bannerFailureRetriesAfterTenSecondsOnlyForCode3() {
        val activity = start().get()
        val manager = activity.controller.adGate!!.adManager
        val looper = shadowOf(Looper.getMainLooper())

        manager.bannerListener.onAdFailedToLoad(AdRequestError(2, "no fill"))
        // Twenty seconds pass after code 2 with no new banner request.
        looper.idleFor(Duration.ofSeconds(20))
        assertFalse(manager.bannerRequested)

        manager.bannerListener.onAdFailedToLoad(AdRequestError(3, "network error"))
        // Code 3 retries after exactly 10 s: nothing at 9 s, the request one second later, and
        // still a single banner child.
        looper.idleFor(Duration.ofSeconds(9))
        assertFalse(manager.bannerRequested)
        looper.idleFor(Duration.ofSeconds(1))
        assertTrue(manager.bannerRequested)
        assertEquals(1, topContainer(activity).childCount)
        assertEquals(listOf("Ad"), texts(topContainer(activity)))
    }

    @Test
    fun nativeFailureRetriesAfterTenSecondsOnlyForCode3() {
        val activity = start().get()
        val manager = activity.controller.adGate!!.adManager
        val listener = AdEventListener(manager)

        listener.onAdFailedToLoad(AdRequestError(1, "bad request"))
        assertFalse(manager.handler.hasCallbacks(manager.nativeRetry))

        // Set by hand so the test can see the failure clear it.
        manager.nativeLoading = true
        listener.onAdFailedToLoad(AdRequestError(3, "network error"))
        assertFalse(manager.nativeLoading)
        assertTrue(manager.handler.hasCallbacks(manager.nativeRetry))
        // The retry runs after 10 s and fills the native slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(1, nativeSlot(activity).childCount)
    }

    @Test
    fun onDestroyReleasesEveryAd() {
        val controller = start()
        val activity = controller.get()
        val manager = activity.controller.adGate!!.adManager
        // Leaves a banner retry queued so that teardown has something to cancel.
        manager.bannerListener.onAdFailedToLoad(AdRequestError(3, "network error"))

        controller.pause().stop().destroy()

        assertEquals(0, topContainer(activity).childCount)
        assertEquals(0, nativeSlot(activity).childCount)
        assertNull(manager.bannerView)
        assertNull(manager.interstitialAd)
        assertNull(manager.host)
        assertFalse(manager.sdkReady)
        assertFalse(manager.handler.hasCallbacks(manager.bannerRetry))
        // With the retry removed, twenty more seconds add no banner back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertEquals(0, topContainer(activity).childCount)
    }
}
