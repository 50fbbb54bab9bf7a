package databinding

import android.widget.LinearLayout

/**
 * The full-screen loading overlay shown while a task copies or shares files. kind is 27, the only
 * kind built.
 */
class LoadingOverlayBinding(@JvmField val kind: Int, @JvmField val view: LinearLayout) {
    // Names other files use for the overlay view.
    @JvmField val layout: LinearLayout = view
    @JvmField val target: LinearLayout = view
    @JvmField val root: LinearLayout = view
}
