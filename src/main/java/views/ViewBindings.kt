/*
 * Turns a view's visibility into a numeric state and treats a fully transparent visible view as
 * invisible.
 */
package views

import android.view.View

object ViewBindings {

    /**
     * The state a view is in: 2 visible, 3 gone, 4 invisible. A visible view with alpha 0 counts
     * as invisible.
     */
    @JvmStatic
    fun stateOf(view: View): Int {
        // Checked before the when, so alpha 0 overrides VISIBLE; an INVISIBLE or GONE view keeps
        // its own code whatever its alpha.
        if (view.alpha == 0f && view.visibility == View.VISIBLE) return 4
        return when (view.visibility) {
            View.VISIBLE -> 2
            View.INVISIBLE -> 4
            View.GONE -> 3
            else -> throw IllegalArgumentException("Unknown visibility ${view.visibility}")
        }
    }
}
