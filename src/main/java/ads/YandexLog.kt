package ads

import android.util.Log

import app.media.TaggedDelegate

/** Logs an ad SDK failure. */
fun YandexLog(message: String) {
    Log.w("Ads", message)
}

/** The ad gate behind a manager's host delegate. */
fun TaggedDelegate.getTarget(): Any = target
