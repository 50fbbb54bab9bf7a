// Stand-in for the Yandex Mobile Ads SDK (not available here): the listener of MobileAds.initialize.
package com.yandex.mobile.ads.common;

public interface InitializationListener {

    void onInitializationCompleted();
}
