package databinding

import android.widget.LinearLayout

/**
 * The full-screen loading overlay shown while a task copies or shares files. kind is 27, the only
 * kind built.
 */
class LoadingOverlayBinding(@JvmField val kind: Int, @JvmField val root: LinearLayout)
