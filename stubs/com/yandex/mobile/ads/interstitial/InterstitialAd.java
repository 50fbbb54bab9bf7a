// Stand-in for the Yandex Mobile Ads SDK (not available here): a loaded interstitial ad.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {

    void setAdEventListener(InterstitialAdEventListener listener);

    void show(Activity activity);
}
