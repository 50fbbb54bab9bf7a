// Stand-in for the Yandex Mobile Ads SDK (not available here): a sticky banner size, width in dp.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public final class BannerAdSize {

    final int widthDp;

    private BannerAdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public static BannerAdSize stickySize(Context context, int widthDp) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return new BannerAdSize(widthDp);
    }
}
