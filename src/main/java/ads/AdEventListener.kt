package ads

import adflow.AdDelayedLoader
import android.app.Activity
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.template.NativeBannerView

/**
 * Listener for interstitial events and native ad loading.
 * The same type serves as the interstitial event listener and
 * as the native ad load listener of an [AdManager].
 */
class AdEventListener : InterstitialAdEventListener, NativeAdLoadListener {

    val owner: AdManager

    /**
     * @param owner The ad manager that receives the events.
     */
    constructor(owner: AdManager) {
        this.owner = owner
    }

    override fun onAdImpression(impressionData: ImpressionData?) {}

    override fun onAdClicked() {}

    /**
     * Clearing the ad lets loadInterstitial fetch a new one, since it loads only when
     * interstitialAd is null.
     */
    override fun onAdDismissed() {
        owner.interstitialAd = null
        val host = owner.host
        if (host != null) {
            val presenter = host.target as AdDelayedLoader
            val pendingAction: Runnable? = presenter.getPendingAction()
            if (pendingAction != null) {
                pendingAction.run()
            }
        }
    }

    /**
     * Handled as a dismissal: the ad is dropped, so loadInterstitial fetches a replacement, and
     * the pending action runs.
     */
    override fun onAdFailedToShow(adError: AdError) {
        logAdError("Yandex Interstitial failed to show, error - " + adError.description)
        onAdDismissed()
    }

    override fun onAdShown() {}

    override fun onAdLoaded(nativeAd: NativeAd) {
        owner.nativeLoading = false
        // nativeLoading is already cleared here. If the activity was collected, the loaded ad is
        // dropped.
        val activity: Activity? = owner.activityRef.get()
        if (activity != null) {
            nativeAd.setNativeAdEventListener(owner.nativeEventListener)
            val nativeAdView: NativeBannerView =
                com.yandex.mobile.ads.nativeads.template.NativeBannerView(activity)
            nativeAdView.setAd(nativeAd)
            val host = owner.host
            if (host != null) {
                val presenter = host.target as AdDelayedLoader
                val appPresenter = presenter.getPresenter()
                appPresenter.releaseNative()
                val screen = appPresenter.controller
                val screenActivity = screen.activity
                // Never attach to a finishing activity.
                if (screenActivity != null && !screenActivity.isFinishing) {
                    screenActivity.addNativeAd(nativeAdView)
                }
            }
        }
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        owner.nativeLoading = false
        logAdError("Yandex Native failed to load, error - " + error.description)
        // Only error code 3 retries, after 10000 ms. Other errors wait for the next loadNative
        // call.
        if (error.code == 3) {
            owner.handler.postDelayed(owner.nativeRetry, 10000L)
        }
    }

}
