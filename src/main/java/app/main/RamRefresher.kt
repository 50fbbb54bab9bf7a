/*
 * Repaints the bottom card of screen 3 with current memory use and keeps itself going. While the
 * activity lives, each run first removes its own pending posts. If screen 3 shows, it reads
 * ActivityManager's memory info, fills the card and posts itself again after PERIOD_MILLIS.
 * Leaving the screen or losing the activity ends the chain, so it must be posted again to restart.
 */
package app.main

import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.NinePatchDrawable

import androidx.core.content.res.ResourcesCompat

import app.ui.FileSizes
import app.ui.pickColor

import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.model.RamStat

/**
 * The periodic refresh of the device-info screen (the controller's refreshRunnable): it shows the
 * RAM in use on the bottom card, coloured by the bottom card's palette, and runs again every
 * PERIOD_MILLIS while that screen shows. Posting it twice still leaves one pending run.
 */
class RamRefresher(private val controller: MainScreenController) : Runnable {

    override fun run() {
        val activity = controller.activity ?: return
        controller.handler.removeCallbacks(this)
        if (controller.currentScreen != 3) {
            return
        }
        val context = activity.applicationContext
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        val ram = RamStat(memoryInfo.totalMem, memoryInfo.availMem)
        // For example 3 GB used of 8 GB gives 37.
        val percent = if (ram.total() > 0L) ((100L * ram.used) / ram.total()).toInt() else 0
        val usedStr = context.getString(R.string.used_memory) + " - " + FileSizes.formatSize(ram.used)
        val totalStr = context.getString(R.string.total_memory) + " - " + FileSizes.formatSize(ram.total())
        // Above 15 % the large card background is used, as for the storage card.
        val background = ResourcesCompat.getDrawable(
            context.resources, if (percent > 15) R.drawable.top_card_big else R.drawable.top_card_small, context.theme
        ) as NinePatchDrawable
        activity.setBottomCardUCN(background)
        // The same percent picks the colour: 37 falls in the 33 to 65 band, so ramColors key 2 is
        // used.
        activity.setBottomCardColor(pickColor(percent, controller.ramColors))
        activity.bindBottomCard(percent, usedStr, totalStr, FileSizes.formatSize(ram.used), true)
        controller.handler.postDelayed(this, PERIOD_MILLIS)
    }

    private companion object {
        const val PERIOD_MILLIS = 2000L
    }
}
