// Stand-in for the Yandex Mobile Ads SDK (not available here): the error a failed show reports (Kotlin reads .description).
package com.yandex.mobile.ads.common;

public final class AdError {

    private final String description;

    public AdError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
