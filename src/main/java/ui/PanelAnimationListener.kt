/*
 * One listener serves both of the panel's animations. Only the end callback acts, and kind selects
 * between keeping the panel shown and hiding it.
 */
package ui

import android.view.View
import android.view.animation.Animation
import ru.quavilio.apkextractor.widget.InfoPanel

/**
 * Ends the info panel's animations: kind 1 (show) leaves the panel VISIBLE, kind 0 (hide) hides
 * it and clears its text.
 */
class PanelAnimationListener(private val panel: InfoPanel, private val kind: Int) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        // InfoPanel.showMessage makes the panel INVISIBLE before the show starts.
    }

    override fun onAnimationEnd(animation: Animation) {
        // Any kind other than 1 takes the hide path, not only 0.
        if (kind == 1) panel.visibility = View.VISIBLE else panel.hide()
    }

    override fun onAnimationRepeat(animation: Animation) {
        // The animations do not repeat.
    }
}
