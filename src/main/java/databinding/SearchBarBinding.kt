/*
 * Holds the top bar's views under their layout names. The body gives five of them a second name,
 * each pointing at the same view object.
 */
package databinding

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** The top bar: the title row with its buttons, and the search row. */
class SearchBarBinding(
    @JvmField val root: FrameLayout,
    @JvmField val backButton: ImageView,
    @JvmField val actionsButton: ImageView,
    @JvmField val refreshButton: ImageView,
    @JvmField val deselectButton: ImageView,
    @JvmField val searchButton: ImageView,
    @JvmField val closeSearchButton: ImageView,
    @JvmField val clearButton: ImageView,
    @JvmField val shareButton: ImageView,
    @JvmField val searchInput: EditText,
    @JvmField val toolbarView: FrameLayout,
    @JvmField val titleLayout: LinearLayout,
    @JvmField val searchLayout: LinearLayout,
    @JvmField val titleText: TextView
) {
    // Names the controller and the info classes use for the same views.
    @JvmField val menuButton: ImageView = actionsButton
    /**
     * deleteButton and deselectButton are one view, so a listener or visibility set through either
     * name affects both.
     */
    @JvmField val deleteButton: ImageView = deselectButton
    /**
     * sortButton is shareButton under another name, not a separate view.
     */
    @JvmField val sortButton: ImageView = shareButton
    @JvmField val searchField: EditText = searchInput
    @JvmField val searchBar: LinearLayout = searchLayout
}
