// Stand-in for the Yandex Mobile Ads SDK (not available here): the InterstitialAd that InterstitialAdLoader delivers.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;

/**
 * There is no ad screen, so show() reports onAdShown and then onAdDismissed on the main looper,
 * to the listener set at that time. An ad is shown once; a second show() reports
 * onAdFailedToShow.
 */
final class PlaceholderInterstitialAd implements InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdEventListener listener;
    private boolean shown;

    @Override
    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
        boolean again = shown;
        shown = true;
        mainHandler.post(() -> {
            InterstitialAdEventListener current = listener;
            if (current == null) {
                return;
            }
            if (again) {
                current.onAdFailedToShow(new AdError("The ad has already been shown"));
                return;
            }
            // This stub never calls onAdImpression, whereas the Yandex SDK reports an impression
            // once the ad is shown.
            current.onAdShown();
            // The listener may have been replaced or cleared by onAdShown.
            InterstitialAdEventListener after = listener;
            if (after != null) {
                after.onAdDismissed();
            }
        });
    }
}
