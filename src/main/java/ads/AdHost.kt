/*
 * Receives the views the ad code builds; each call hands over one view to place.
 */
package ads

import android.view.View

/** The place where the ad code puts its views: the banner, the native ad and the storage cards. */
interface AdHost {
    fun addBanner(view: View)

    fun addNativeAd(view: View)

    fun addStorageItem(view: View)
}
