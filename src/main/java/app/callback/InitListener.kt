/*
 * Replays ad loads that were asked for before the SDK was ready. It first sets sdkReady, then for
 * banner, interstitial and native in turn clears the pending flag and calls the load. A flag still
 * false means nothing was asked for, so that load is skipped.
 */
package app.callback

import ads.AdManager

import com.yandex.mobile.ads.common.InitializationListener

/**
 * The Yandex SDK's initialisation listener (kind 18, the only kind): once the SDK is ready the
 * manager stops recording loads as pending and makes each load that was asked for meanwhile.
 */
class InitListener(private val kind: Int, private val manager: AdManager) : InitializationListener {

    override fun onInitializationCompleted() {
        manager.sdkReady = true
        if (manager.bannerPending) {
            manager.bannerPending = false
            manager.loadBanner()
        }
        if (manager.interstitialPending) {
            manager.interstitialPending = false
            manager.loadInterstitial()
        }
        if (manager.nativePending) {
            manager.nativePending = false
            manager.loadNative()
        }
    }
}
