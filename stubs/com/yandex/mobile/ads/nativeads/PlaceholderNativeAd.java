// Stand-in for the Yandex Mobile Ads SDK (not available here): the NativeAd that NativeAdLoader delivers.
package com.yandex.mobile.ads.nativeads;

/**
 * Holds the event listener; a placeholder is never clicked, so the listener hears nothing.
 */
final class PlaceholderNativeAd implements NativeAd {

    NativeAdEventListener listener;

    @Override
    public void setNativeAdEventListener(NativeAdEventListener listener) {
        this.listener = listener;
    }
}
