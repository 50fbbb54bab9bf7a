/*
 * Receives each frame of a colour animator and passes its Int value to the activity's top card
 * when kind is 5. Any other kind reads the value and sets nothing.
 */
package listeners

import android.animation.ValueAnimator
import app.main.MainScreenController

/**
 * Hands each value of a colour animation to a card of the device-info screen. Kind 5 is the
 * internal-storage (top) card.
 */
class AnimatorUpdater(
    @JvmField val kind: Int,
    @JvmField val controller: MainScreenController
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animation can outlive the screen, so nothing is set once the activity is gone.
        val activity = controller.activity ?: return
        if (activity.isFinishing) return
        // The cast needs an animator whose values are Int; any other value type throws
        // ClassCastException.
        val color = animation.animatedValue as Int
        if (kind == 5) {
            activity.setTopCardColor(color)
        }
    }
}
