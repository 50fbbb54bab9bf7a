/*
 * Inflates the menu_main layout detached and binds its root and its single item, menu_other, for
 * the top bar's popup.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBindings
import ru.quavilio.apkextractor.R

/** The top bar's popup menu (layout menu_main); other is its one item, "delete all archives". */
class MenuMainBinding(@JvmField val root: View, @JvmField val other: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MenuMainBinding {
            val root = inflater.inflate(R.layout.menu_main, null, false)
            // A missing menu_other id throws here, before any binding is built.
            val other = ViewBindings.findChildViewById<View>(root, R.id.menu_other)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.menu_other))
            return MenuMainBinding(root, other)
        }
    }
}
