/*
 * Gives the ad, billing and overlay code one way to reach the screen. The slot and overlay calls
 * go through controller.activity and do nothing while it is null, so callbacks arriving after the
 * activity is gone are dropped. onAdsRemoved and onPurchaseFailed reach the gate and the purchase
 * helper on the controller instead. refreshAds and destroy combine the single releases in a fixed
 * order.
 */
package app.main

import android.view.ViewGroup
import android.widget.LinearLayout

import databinding.ContentBinding
import databinding.DrawerBinding

/**
 * The controller's side of the ads, the billing flow, the archives list and the sensor readings:
 * each owner that must reach the screen keeps one of these.
 */
class AdPresenter(@JvmField val controller: MainScreenController) {

    /** Takes the old banner out of its slot, so the new one replaces it. */
    fun releaseBanner() {
        // The casts expect the content binding's top container to be a LinearLayout; emptying it
        // drops whatever banner is in it.
        val current = controller.activity ?: return
        ((current.binding.content as ContentBinding).topContainer as LinearLayout).removeAllViews()
    }

    /** Takes the old native ad out of the recommended screen's slot. */
    fun releaseNative() {
        val current = controller.activity ?: return
        (((current.binding.content as ContentBinding).promoSection as DrawerBinding).nativeAdContainer as ViewGroup)
            .removeAllViews()
    }

    /** The wait for an interstitial is over (loaded or failed): the overlay shown meanwhile goes. */
    fun releaseInterstitial() {
        controller.activity?.hideLoadingPanel()
    }

    /** Shows the overlay while an action waits for the interstitial. */
    fun waitForInterstitial() {
        controller.activity?.showLoadingPanel()
    }

    /** Empties every ad slot before ads are loaded again or dropped. */
    fun refreshAds() {
        releaseBanner()
        releaseNative()
    }

    /** The activity goes: every ad slot and the wait overlay are released. */
    fun destroy() {
        refreshAds()
        releaseInterstitial()
    }

    /** Ads are gone for good: an action still waiting for an interstitial runs now. */
    fun onAdsRemoved() {
        releaseInterstitial()
        // The overlay goes first; with no gate on the controller, the waiting task is not run.
        controller.adGate?.runPendingNow()
    }

    /**
     * The billing flow could not start (client not ready or product unknown): the helper connects
     * again and asks the store for the products, so a later tap can succeed.
     */
    fun onPurchaseFailed() {
        // Does nothing while the controller has no purchase helper.
        controller.purchaseHelper?.reconnect()
    }
}
