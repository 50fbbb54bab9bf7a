/*
 * Defers a task until an interstitial has been shown, or until showing one proves impossible, and
 * runs it at most once. runAfterAd stores the task in action, and runner either shows the ad,
 * leaving the task waiting, or runs it at once. hideRunnable ends a wait that ran too long. Every
 * path that runs the task goes through runPendingNow, which clears action before running it. The
 * timeout runs on a main-looper handler.
 */
package adflow

import android.os.Handler
import android.os.Looper

import ads.AdManager

import app.main.AdPresenter
import app.media.TaggedDelegate

import ru.quavilio.apkextractor.activity.MainActivity

import settings.AppSettings

/**
 * The ad gate: runAfterAd(task) keeps the task, shows a loaded interstitial first and runs the task
 * when the ad is dismissed; with no ad at hand it waits for one being loaded (at most
 * WAIT_MILLIS, with the overlay shown) and else runs the task at once. It owns the AdManager
 * (adManager), whose listeners reach this gate through their host delegate.
 */
class AdDelayedLoader(host: MainActivity, @JvmField val callback: AdPresenter) {

    @JvmField
    val adManager = AdManager(host, TaggedDelegate(1, this))

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** The task runAfterAd deferred; null once it has run. */
    @JvmField
    var action: Runnable? = null

    /** True while the interstitial is on screen. */
    @JvmField
    var isBusy = false

    /** Shows the loaded interstitial if there is one to show, else runs the deferred task. */
    private val runner = Runnable {
        val activity = callback.controller.activity
        val ad = adManager.interstitialAd
        if (ad != null && !isBusy && activity != null && !activity.isFinishing) {
            isBusy = true
            ad.show(activity)
        } else {
            runPendingNow()
        }
    }

    /** The wait for an interstitial timed out: the task runs without an ad. */
    @JvmField
    val hideRunnable = Runnable {
        callback.releaseInterstitial()
        runPendingNow()
    }

    fun getPresenter() = callback

    fun getHandler() = handler

    fun getHideRunnable() = hideRunnable

    /**
     * Hands out runner rather than the task, so a caller that runs it still shows a loaded ad
     * first; null when nothing waits.
     */
    fun getPendingAction(): Runnable? = if (action != null) runner else null

    fun runAfterAd(task: Runnable) {
        // A second call before the first task ran replaces it, and only the newest task runs.
        action = task
        if (AppSettings.getInstance().adsRemoved) {
            runPendingNow()
            return
        }
        if (adManager.interstitialAd != null) {
            runner.run()
            return
        }
        adManager.loadInterstitial()
        if (adManager.interstitialLoading || adManager.interstitialPending) {
            callback.waitForInterstitial()
            // Removing first keeps a single timeout pending, so a repeated call restarts the
            // WAIT_MILLIS wait.
            handler.removeCallbacks(hideRunnable)
            handler.postDelayed(hideRunnable, WAIT_MILLIS)
        } else {
            runPendingNow()
        }
    }

    /**
     * Runs the deferred task now (once). After an interstitial was shown the next one is asked
     * for; a failed load is retried only as AdLoadListener schedules it.
     */
    fun runPendingNow() {
        handler.removeCallbacks(hideRunnable)
        // The flag and the timeout are reset before the null check, so they clear even when no
        // task is waiting.
        val shown = isBusy
        isBusy = false
        val task = action ?: return
        // Cleared before running, so a task that calls runAfterAd again keeps its new task.
        action = null
        task.run()
        if (shown) {
            adManager.loadInterstitial()
        }
    }

    companion object {
        const val WAIT_MILLIS = 3000L
    }
}
