/*
 * Wraps one call to the panel's startHide so it can be scheduled as an object.
 */
package ui

import ru.quavilio.apkextractor.widget.InfoPanel

/** The info panel's auto-hide: starts the hide animation. kind is 0, the only kind built. */
class HideRunnable(private val kind: Int, private val panel: InfoPanel) : Runnable {
    override fun run() {
        panel.startHide()
    }
}
