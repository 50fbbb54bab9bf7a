/*
 * Drives the SDK start and the requests for the three ad formats for one MainActivity. The
 * activity is held weakly. A load asked for before sdkReady is recorded in a pending flag. While a
 * load is running, its loading flag turns later calls into no-ops until a listener clears it.
 * Listeners built here report back by writing into these fields, and the AdLoadTask retries call
 * the load methods again through the main-looper handler. destroyAds undoes all of this.
 */
package ads

import android.content.res.Resources
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import app.callback.InitListener
import app.events.NativeEventHandler
import app.media.TaggedDelegate
import settings.AppSettings
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.common.MobileAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import ru.quavilio.apkextractor.activity.MainActivity

/**
 * Main ad manager. Handles banner, interstitial, and native ad
 * loading for the MainActivity.
 */
class AdManager(activity: MainActivity, delegate: TaggedDelegate?) : AdLoader(activity, delegate) {

    /**
     * Set by AdLoadListener on load and cleared on dismissal, failure or destroyAds. While it is
     * non-null, loadInterstitial requests nothing.
     */
    var interstitialAd: InterstitialAd? = null
    @JvmField
    var bannerView: BannerAdView? = null

    /** Set when a retry has asked the banner view for a new ad. */
    @JvmField
    var bannerRequested = false

    /**
     * One listener with kind 0 is shared by every banner view that loadBanner creates.
     */
    val bannerListener = AdLoadListener(this, 0)
    val interstitialEventListener = AdEventListener(this)
    val nativeEventListener = NativeEventHandler(27)

    override fun start() {
        // getAndSet makes start one-shot. Only load(), used by initRetry, clears the flag and
        // allows another attempt.
        if (initStarted.getAndSet(true)) return
        val activity = activityRef.get() ?: return

        try {
            MobileAds.initialize(activity, InitListener(18, this))
        } catch (e: Exception) {
            sdkReady = false
            logAdError("Yandex MobileAds not initialized | error: ${e.message}")
            // An exception leaves sdkReady false and schedules initRetry after 3000 ms.
            handler.postDelayed(initRetry, 3000L)
        }
    }

    /**
     * destroy() runs before the view is emptied. Calling this with no banner does nothing.
     */
    fun destroyBanner() {
        bannerView?.destroy()
        bannerView?.removeAllViews()
        bannerView = null
    }

    /**
     * Loads (or reloads) the banner ad. Skips if ads are removed
     * or a banner load is already in progress.
     */
    fun loadBanner() {
        if (AppSettings.getInstance().adsRemoved) return

        if (!sdkReady) {
            bannerPending = true
            return
        }

        // Checked after the pending flag, so a call during a running load is dropped rather than
        // queued.
        if (bannerLoading) return

        // Each load uses a fresh BannerAdView, so the view that was showing is destroyed even if
        // the new one cannot be built.
        destroyBanner()

        val act = activityRef.get()
        if (act != null && !AppSettings.getInstance().adsRemoved) {
            val actRef = activityRef.get()
            var adSize: BannerAdSize? = null

            if (actRef != null) {
                val metrics = Resources.getSystem().displayMetrics
                // The width is converted to dp from the system display metrics. For example, 1080
                // px at density 2.75 is 392.7, which truncates to 392.
                val widthDp = (metrics.widthPixels / metrics.density).toInt()
                adSize = BannerAdSize.stickySize(actRef, widthDp)
            }

            if (adSize != null) {
                bannerView = BannerAdView(act)
                bannerView!!.setAdSize(adSize)
                bannerView!!.setAdUnitId("R-M-PLACEHOLDER-1")
                bannerView!!.setBannerAdEventListener(bannerListener)
                bannerView!!.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)

                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER
                bannerView!!.setLayoutParams(params)
            }
        }

        // When the activity is gone, no request is made and bannerLoading stays false.
        if (bannerView == null) return

        bannerView!!.loadAd(AdRequest.Builder().build())
        bannerLoading = true
    }

    fun loadInterstitial() {
        val act = activityRef.get() ?: return
        if (AppSettings.getInstance().adsRemoved) return
        if (!sdkReady) {
            interstitialPending = true
            return
        }
        if (interstitialLoading) return
        // A stored ad is kept until it is dismissed or fails. A new request is made only when none
        // is held.
        if (interstitialAd == null) {
            interstitialLoading = true
            val loader = InterstitialAdLoader(act)
            // Each request gets its own listener with kind 1, so its failures take the
            // interstitial branch.
            loader.setAdLoadListener(AdLoadListener(this, 1))
            loader.loadAd(AdRequestConfiguration.Builder("R-M-PLACEHOLDER-2").build())
        }
    }

    fun loadNative() {
        val act = activityRef.get() ?: return
        if (AppSettings.getInstance().adsRemoved) return
        if (!sdkReady) {
            nativePending = true
            return
        }
        if (nativeLoading) return
        nativeLoading = true
        val loader = NativeAdLoader(act)
        // A new AdEventListener is created per request. When the ad loads, that listener attaches
        // the shared nativeEventListener to it.
        loader.setNativeAdLoadListener(AdEventListener(this))
        loader.loadAd(NativeAdRequestConfiguration.Builder("").build())
    }

    /** Starts the SDK and asks for every ad; loads made before it is ready wait as pending. */
    fun loadAds() {
        start()
        loadBanner()
        loadInterstitial()
        loadNative()
    }

    /** Drops every ad and every scheduled retry; nothing loads again until loadAds. */
    fun destroyAds() {
        // The loading flags are left as they are here, so a load still in flight keeps blocking
        // new ones until its listener reports.
        destroyBanner()
        interstitialAd?.setAdEventListener(null)
        interstitialAd = null
        bannerPending = false
        interstitialPending = false
        nativePending = false
        handler.removeCallbacks(bannerRetry)
        handler.removeCallbacks(interstitialRetry)
        handler.removeCallbacks(nativeRetry)
        handler.removeCallbacks(initRetry)
    }

    // MainActivity's teardown clears these for all three formats.
    var isLoading: Boolean
        get() = bannerLoading || interstitialLoading || nativeLoading
        set(value) { bannerLoading = value; interstitialLoading = value; nativeLoading = value }

    /** Loads asked for before the SDK was ready, to be made once it is. */
    var isPending: Boolean
        get() = bannerPending || interstitialPending || nativePending
        set(value) { bannerPending = value; interstitialPending = value; nativePending = value }
}
