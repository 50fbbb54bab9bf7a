/*
 * Inflates the dialog_switch layout detached and keeps its root, switch and close button as typed
 * fields. inflate fails at once through find when a view is missing, so the layout and this class
 * must keep the same ids.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.google.android.material.materialswitch.MaterialSwitch
import ru.quavilio.apkextractor.R

/** The hidden debug-purchases dialog (layout dialog_switch): the switch and the close button. */
class DialogSwitchBinding(
    @JvmField val root: LinearLayout,
    @JvmField val optionSwitch: MaterialSwitch,
    @JvmField val btnClose: TextView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): DialogSwitchBinding {
            // A null parent with attachToRoot false gives back the layout's own root view, not yet
            // attached anywhere.
            val root = inflater.inflate(R.layout.dialog_switch, null, false)
            return DialogSwitchBinding(
                root as LinearLayout,
                find(root, R.id.option_switch) as MaterialSwitch,
                find(root, R.id.btn_close) as TextView
            )
        }

        /**
         * Throws instead of returning null, naming the id's resource name.
         */
        private fun find(root: View, id: Int): View =
            ViewBindings.findChildViewById<View>(root, id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }
}
