/*
 * Switches an app row between its loading and loaded looks. onFinished puts the progress indicator
 * over a hidden icon, and onIconLoaded hides the indicator, shows the icon and sets the drawable.
 */
package holders

import android.graphics.drawable.Drawable
import android.view.View
import app.list.AppViewHolder
import backgroundtask.IconCallback

/**
 * Icon callback of an installed-app row: while the icon loads the progress indicator shows in the
 * icon's place, and the loaded icon then replaces it.
 */
class RowBinding(private val holder: AppViewHolder) : IconCallback {

    override fun onFinished() {
        holder.binding.progressIndicator.visibility = View.VISIBLE
        // INVISIBLE keeps the icon's layout space while the progress indicator shows.
        holder.binding.icon.visibility = View.INVISIBLE
    }

    override fun onIconLoaded(drawable: Drawable?) {
        holder.binding.progressIndicator.visibility = View.GONE
        holder.binding.icon.visibility = View.VISIBLE
        // A null drawable leaves the icon visible but empty.
        holder.binding.icon.setImageDrawable(drawable)
    }
}
