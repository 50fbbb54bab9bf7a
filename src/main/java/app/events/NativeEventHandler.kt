/*
 * Listens to native ad events only to log them at debug level under the Ads tag, the same tag
 * logAdError uses, so one log filter shows both; the impression data and kind are never read.
 */
package app.events

import android.util.Log

import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAdEventListener

/** The native ad's event listener (kind 27, the only kind): the app only logs the events. */
class NativeEventHandler(private val kind: Int) : NativeAdEventListener {

    override fun onAdClicked() {
        Log.d(TAG, "Yandex Native clicked")
    }

    override fun onLeftApplication() {
        Log.d(TAG, "Yandex Native left application")
    }

    override fun onReturnedToApplication() {
        Log.d(TAG, "Yandex Native returned to application")
    }

    override fun onImpression(impressionData: ImpressionData?) {
        Log.d(TAG, "Yandex Native impression")
    }

    private companion object {
        const val TAG = "Ads"
    }
}
