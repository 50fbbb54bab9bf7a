// Stand-in for the Yandex Mobile Ads SDK (not available here): a banner ad request (no targeting is modelled).
package com.yandex.mobile.ads.common;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
