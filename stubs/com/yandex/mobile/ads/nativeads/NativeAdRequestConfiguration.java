// Stand-in for the Yandex Mobile Ads SDK (not available here): a native ad request for one ad unit.
package com.yandex.mobile.ads.nativeads;

public final class NativeAdRequestConfiguration {

    private final String adUnitId;

    private NativeAdRequestConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static final class Builder {

        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration(adUnitId);
        }
    }
}
