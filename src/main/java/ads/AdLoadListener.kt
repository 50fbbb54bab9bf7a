/*
 * Receives banner view events and interstitial load results on behalf of an AdManager. It writes
 * results back into the manager's loading flags and ad field, then asks the host's AdDelayedLoader
 * presenter to release its slot and run its pending action. A banner that loads is handed to the
 * screen activity. An interstitial that loads is stored on the owner and given the owner's
 * interstitialEventListener. The kind value chooses which failure branch runs.
 */
package ads

import adflow.AdDelayedLoader
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener

/**
 * Unified listener for banner and interstitial ad load events.
 * Load failures are routed by [kind]: 0 for the banner,
 * any other value for the interstitial.
 */
class AdLoadListener(val owner: AdManager, val kind: Int) : BannerAdEventListener, InterstitialAdLoadListener {

    override fun onReturnedToApplication() {}

    override fun onLeftApplication() {}

    override fun onImpression(impressionData: ImpressionData?) {}

    /**
     * Banner success. bannerLoading is cleared first, so a later loadBanner is not blocked even
     * when destroyBanner has meanwhile nulled the view and this returns early.
     */
    override fun onAdLoaded() {
        owner.bannerLoading = false
        val bannerView = owner.bannerView ?: return
        val host = owner.host
        if (host != null) {
            val presenter = host.target as AdDelayedLoader
            val appPresenter = presenter.getPresenter()
            appPresenter.releaseBanner()
            val screen = appPresenter.controller
            val activity = screen.activity
            // A finishing or absent activity gets no banner, and the view stays referenced by
            // owner.bannerView.
            if (activity != null && !activity.isFinishing) {
                activity.addBanner(bannerView)
            }
        }
    }

    override fun onAdClicked() {}

    override fun onAdFailedToLoad(error: AdRequestError) {
        // bannerListener is built with 0 and loadInterstitial passes 1, so only those two branches
        // are reached.
        when (kind) {
            0 -> {
                owner.bannerLoading = false
                logAdError("Yandex Banner failed to load, error - " + error.description)
                if (error.code == 3) {
                    // Only code 3 is retried, after 10000 ms, through bannerRetry on the
                    // main-looper handler. destroyAds cancels this retry.
                    owner.handler.postDelayed(owner.bannerRetry, 10000L)
                }
            }
            else -> {
                owner.interstitialLoading = false
                logAdError("Yandex Interstitial failed to load, error - " + error.description)
                val interstitialAd = owner.interstitialAd
                if (interstitialAd != null) {
                    // The stale ad is detached so none of its later events reach
                    // interstitialEventListener.
                    interstitialAd.setAdEventListener(null)
                }
                owner.interstitialAd = null
                val host = owner.host
                if (host != null) {
                    val presenter = host.target as AdDelayedLoader
                    // Even without an ad, the hide runnable is cancelled and the waiting action
                    // runs, so the caller is not left waiting for an interstitial.
                    presenter.getHandler().removeCallbacks(presenter.getHideRunnable())
                    presenter.getPresenter().releaseInterstitial()
                    val runnable = presenter.getPendingAction()
                    if (runnable != null) {
                        runnable.run()
                    }
                }
                // The retry is posted after the pending action has already run, so a later success
                // finds that action cleared or replaced.
                if (error.code == 3) {
                    owner.handler.postDelayed(owner.interstitialRetry, 10000L)
                }
            }
        }
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        owner.interstitialLoading = false
        owner.interstitialAd = interstitialAd
        interstitialAd.setAdEventListener(owner.interstitialEventListener)
        val host = owner.host
        if (host != null) {
            val presenter = host.target as AdDelayedLoader
            presenter.getHandler().removeCallbacks(presenter.getHideRunnable())
            presenter.getPresenter().releaseInterstitial()
            val runnable = presenter.getPendingAction()
            // When the presenter is busy, the ad is only stored in owner.interstitialAd and
            // nothing runs now.
            if (runnable != null && !presenter.isBusy) {
                val runnable2 = presenter.getPendingAction()
                if (runnable2 != null) {
                    runnable2.run()
                }
            }
        }
    }
}
