// Stand-in for the Yandex Mobile Ads SDK (not available here): every load delivers a placeholder native ad.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd hands a new PlaceholderNativeAd to the listener's onAdLoaded on the main looper.
 */
public class NativeAdLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NativeAdLoadListener listener;

    public NativeAdLoader(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * This stub never reports onAdFailedToLoad and ignores the ad unit, unlike the Yandex SDK,
     * whose loads can fail.
     */
    public void loadAd(NativeAdRequestConfiguration configuration) {
        if (configuration == null) {
            throw new NullPointerException("configuration");
        }
        mainHandler.post(() -> {
            NativeAdLoadListener current = listener;
            if (current != null) {
                current.onAdLoaded(new PlaceholderNativeAd());
            }
        });
    }
}
