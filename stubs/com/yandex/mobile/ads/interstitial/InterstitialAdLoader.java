// Stand-in for the Yandex Mobile Ads SDK (not available here): every load delivers a placeholder interstitial.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;

/**
 * loadAd hands a new PlaceholderInterstitialAd to the listener's onAdLoaded on the main looper.
 */
public class InterstitialAdLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * This stub never reports onAdFailedToLoad and ignores the ad unit, unlike the Yandex SDK,
     * whose loads can fail.
     */
    public void loadAd(AdRequestConfiguration configuration) {
        if (configuration == null) {
            throw new NullPointerException("configuration");
        }
        mainHandler.post(() -> {
            InterstitialAdLoadListener current = listener;
            if (current != null) {
                current.onAdLoaded(new PlaceholderInterstitialAd());
            }
        });
    }
}
