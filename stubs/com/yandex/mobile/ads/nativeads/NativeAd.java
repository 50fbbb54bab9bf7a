// Stand-in for the Yandex Mobile Ads SDK (not available here): a loaded native ad.
package com.yandex.mobile.ads.nativeads;

public interface NativeAd {

    void setNativeAdEventListener(NativeAdEventListener listener);
}
