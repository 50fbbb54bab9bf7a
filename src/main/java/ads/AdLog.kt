/*
 * Writes an ad failure message to the log as a warning under tag Ads.
 */
package ads

import android.util.Log

/** Logs an ad SDK failure. */
fun logAdError(message: String) {
    Log.w("Ads", message)
}
