/*
 * Animates one storage card once it is laid out. The bar moves to percent, and only when the
 * colour changes does a 500 ms ARGB animator recolour the bar and the card's background strip
 * together on each frame. Nothing happens once the activity is gone.
 */
package app.main

import android.animation.ValueAnimator

import app.info.StorageCardBinding

/**
 * Posted once a storage-volume card is on screen: moves its bar to percent and fades the bar and
 * the card's colour strip from oldColor to newColor.
 */
class IndicatorUpdater(
    private val controller: MainScreenController,
    private val card: StorageCardBinding,
    private val percent: Int,
    private val newColor: Int,
    private val oldColor: Int
) : Runnable {

    override fun run() {
        if (controller.activity == null) {
            return
        }
        card.progressIndicator.setProgressCompat(percent, true)
        if (newColor != oldColor) {
            val animator = ValueAnimator.ofArgb(oldColor, newColor)
            animator.duration = 500L
            animator.addUpdateListener { animation ->
                val color = animation.animatedValue as Int
                card.progressIndicator.setIndicatorColor(color)
                card.background.setBackgroundColor(color)
            }
            animator.start()
        }
    }
}
