// Stand-in for the Yandex Mobile Ads SDK (not available here): shows a native ad as a plain "Ad" placeholder.
package com.yandex.mobile.ads.nativeads.template;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yandex.mobile.ads.nativeads.NativeAd;

public class NativeBannerView extends FrameLayout {

    public NativeBannerView(Context context) {
        super(context);
    }

    /** Replaces any earlier content with a TextView "Ad". */
    public void setAd(NativeAd ad) {
        if (ad == null) {
            throw new NullPointerException("ad");
        }
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        removeAllViews();
        addView(placeholder);
    }
}
