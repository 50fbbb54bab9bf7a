// Stand-in for the Yandex Mobile Ads SDK (not available here): initialisation always completes.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK entry point. There is no ad network to set up, so initialisation completes at once: the
 * listener hears onInitializationCompleted on the main looper.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
        }
    }
}
