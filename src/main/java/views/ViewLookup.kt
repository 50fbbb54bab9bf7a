/*
 * Only delegates to the androidx helper; @JvmStatic lets Java callers call it as a plain static
 * method.
 */
package views

import android.view.View
import androidx.viewbinding.ViewBindings

/** The row adapters' name for ViewBindings.findChildViewById: a direct child's view with the id, or null. */
object ViewLookup {
    @JvmStatic
    fun findChildView(root: View, id: Int): View? = ViewBindings.findChildViewById(root, id)
}
