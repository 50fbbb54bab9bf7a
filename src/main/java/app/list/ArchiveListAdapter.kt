/*
 * Backs a RecyclerView of archive rows with the same flow as the app list adapter. It keeps the
 * full archive list and the selected archives, filters them through ItemFilter with type 1, and
 * shows the result through ListAdapter's diffing. While a query runs, setQuery shows the loading
 * overlay from the activity's content binding. Rows have extra MD5 and creation-time views, are
 * bound by ArchiveViewHolder, and have pending icon loads detached on recycling.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import cache.IconCache
import com.google.android.material.progressindicator.CircularProgressIndicator
import args.TaskArgs
import app.main.AdPresenter
import databinding.LoadingOverlayBinding
import ru.quavilio.apkextractor.activity.MainActivity
import ru.quavilio.apkextractor.model.Archive
import rows.ArchiveItemBinding
import databinding.ContentBinding
import views.ViewLookup

class ArchiveListAdapter(
  private val iconCache: IconCache,
  val listener: AdPresenter
) : ListAdapter<Archive, ArchiveViewHolder>(DIFF_CALLBACK), Filterable {

  /**
   * Complete archive list the filter reads from; what is shown is the list the filter last
   * submitted.
   */
  @JvmField val items: ArrayList<Archive> = ArrayList()
  /**
   * Archives in this list are drawn highlighted; membership is tested with equals.
   */
  @JvmField val selectedItems: ArrayList<Archive> = ArrayList()
  /**
   * Last query passed to setQuery; it starts empty, so an initial empty query is ignored.
   */
  var filterQuery: String = ""

  /**
   * Type 1 makes ItemFilter read archives; with an empty query it returns every archive sorted by
   * the saved sort field and order rather than in stored order.
   */
  @JvmField val filter: ItemFilter = ItemFilter(this, 1)

  fun setQuery(query: String) {
    // An unchanged query returns early, so the overlay is not shown again and no filter runs.
    if (this.filterQuery == query) return
    this.filterQuery = query
    // With no activity only the filter runs.
    val activity: MainActivity? = listener.controller.activity
    if (activity != null) {
      // Show the layout displayed while the filter runs
      (((activity.binding.content as ContentBinding).loadingPanel as LoadingOverlayBinding).root as LinearLayout).visibility = View.VISIBLE
    }
    
    // The filter finishes later on the main thread, after this method has returned.
    getFilter().filter(filterQuery)
  }

  override fun getFilter(): Filter {
    return filter
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArchiveViewHolder {
    // Inflates the archive row layout without attaching it to the parent.
    val view: View = LayoutInflater.from(parent.context).inflate(2131492937, parent, false)
    // Id of the first required child view that is missing
    var missingId: Int = 2131296637
    val icon = ViewLookup.findChildView(view, 2131296637) as ImageView?
    if (icon != null) {
      missingId = 2131296812
      val progressIndicator = ViewLookup.findChildView(view, 2131296812) as CircularProgressIndicator?
      if (progressIndicator != null) {
        // missingId follows the lookups, so if only the created-time view is absent, the exception
        // names that id, the fourth one checked.
        missingId = 2131297017
        val md5View = ViewLookup.findChildView(view, 2131297017) as TextView?
        if (md5View != null) {
          missingId = 2131297018
          val createdView = ViewLookup.findChildView(view, 2131297018) as TextView?
          if (createdView != null) {
            missingId = 2131297043
            val packageNameView = ViewLookup.findChildView(view, 2131297043) as TextView?
            if (packageNameView != null) {
              missingId = 2131297049
              val sdkView = ViewLookup.findChildView(view, 2131297049) as TextView?
              if (sdkView != null) {
                missingId = 2131297051
                val sizeView = ViewLookup.findChildView(view, 2131297051) as TextView?
                if (sizeView != null) {
                  missingId = 2131297054
                  val titleView = ViewLookup.findChildView(view, 2131297054) as TextView?
                  if (titleView != null) {
                    missingId = 2131297055
                    val versionView = ViewLookup.findChildView(view, 2131297055) as TextView?
                    if (versionView != null) {
                      val binding = ArchiveItemBinding(
                        view as LinearLayout,
                        icon,
                        progressIndicator,
                        md5View,
                        createdView,
                        packageNameView,
                        sdkView,
                        sizeView,
                        titleView,
                        versionView
                      )
                      return ArchiveViewHolder(binding)
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only when a lookup returned null; the message carries the resource name of that
    // view.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun onBindViewHolder(holder: ArchiveViewHolder, position: Int) {
    val archive: Archive = getItem(position)
    // An empty payload list requests a full bind.
    holder.bind(archive, iconCache, selectedItems, listener, emptyList())
  }

  override fun getItemCount(): Int {
    return getCurrentList().size
  }

  companion object {
    /**
     * Type 1 makes two rows the same item when their archive ids match, and unchanged when the
     * Archive objects are equal.
     */
    val DIFF_CALLBACK: DiffUtil.ItemCallback<Archive> = ItemDiffCallback(1)
  }

  override fun onBindViewHolder(holder: ArchiveViewHolder, position: Int, payloads: MutableList<Any>) {
    val archive: Archive = getItem(position)
    // A non-empty payload list lets bind repaint only the selection background.
    holder.bind(archive, iconCache, selectedItems, listener, payloads)
  }

  override fun onViewRecycled(holder: ArchiveViewHolder) {
    super.onViewRecycled(holder)
    val iconTask: TaskArgs? = holder.iconTask
    if (iconTask != null) {
      // Detaching the callback keeps a load that finishes after recycling from reaching this
      // holder.
      iconTask.callback = null
    }
    holder.iconTask = null
  }
}
