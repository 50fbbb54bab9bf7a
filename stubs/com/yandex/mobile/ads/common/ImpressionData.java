// Stand-in for the Yandex Mobile Ads SDK (not available here): impression data; the placeholder ads deliver none (null).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
