/*
 * Inflates the dialog_list_mode layout detached and binds its three tabs and two buttons by id.
 * inflate fails at once, through find, if any id is missing. A caller therefore gets either a full
 * binding or an exception, never one with a missing view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import ru.quavilio.apkextractor.R

/**
 * The list-mode dialog (layout dialog_list_mode): three tabs (all, user apps, system apps) and
 * the OK and Cancel buttons.
 */
class ListModeDialogBinding(
    @JvmField val root: LinearLayout,
    @JvmField val all: LinearLayout,
    @JvmField val apps: LinearLayout,
    @JvmField val system: LinearLayout,
    @JvmField val btnOk: TextView,
    @JvmField val btnCancel: TextView
) {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ListModeDialogBinding {
            // A null parent with attachToRoot false returns the layout's root unattached, so the
            // dialog can take it as its content.
            val root = inflater.inflate(R.layout.dialog_list_mode, null, false)
            return ListModeDialogBinding(
                root as LinearLayout,
                find(root, R.id.tab_all) as LinearLayout,
                find(root, R.id.tab_apps) as LinearLayout,
                find(root, R.id.tab_system) as LinearLayout,
                find(root, R.id.btn_ok) as TextView,
                find(root, R.id.btn_cancel) as TextView
            )
        }

        /**
         * Turns a missing child into a NullPointerException that names the id's resource name.
         */
        private fun find(root: View, id: Int): View =
            ViewBindings.findChildViewById<View>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
