/*
 * bind wraps an existing view and casts it to LinearLayout, throwing ClassCastException for any
 * other view type.
 */
package databinding

import android.view.View
import android.widget.LinearLayout

/** The empty-state view of a list section, shown when the list has no item. */
class EmptyStateBinding(@JvmField val root: LinearLayout) {
    companion object {
        @JvmStatic
        fun bind(view: View): EmptyStateBinding = EmptyStateBinding(view as LinearLayout)
    }
}
