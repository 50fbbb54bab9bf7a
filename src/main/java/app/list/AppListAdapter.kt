/*
 * Backs a RecyclerView of app rows by keeping the full item list and the selected items, and
 * showing a filtered list through ListAdapter's diffing. setQuery stores the query, switches the
 * list section to its progress view, then starts the shared ItemFilter. That filter reads items
 * and submits the result back into this adapter. Row views are inflated and wrapped here and bound
 * by AppViewHolder, and recycling detaches any icon load still pending.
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
import androidx.recyclerview.widget.RecyclerView
import cache.IconCache
import rows.AppRowBinding
import databinding.EmptyStateBinding
import com.google.android.material.progressindicator.CircularProgressIndicator
import databinding.ProgressRowBinding
import args.TaskArgs
import app.main.AppSelectionListener
import ru.quavilio.apkextractor.activity.MainActivity
import ru.quavilio.apkextractor.model.AppInfo
import databinding.ContentBinding
import views.ViewLookup

class AppListAdapter(
  private val iconCache: IconCache,
  val listener: AppSelectionListener
) : ListAdapter<AppInfo, AppViewHolder>(DIFF_CALLBACK), Filterable {

    /**
     * Complete list the filter reads from; rows on screen come from the list the filter submits,
     * not from this one directly.
     */
    @JvmField val items: ArrayList<AppInfo> = ArrayList()
    /**
     * Rows whose item is in this list get the highlight background; bind checks it with equals,
     * one linear search per row.
     */
    @JvmField val selectedItems: ArrayList<AppInfo> = ArrayList()
    /**
     * Last query passed to setQuery; it starts empty, so calling setQuery("") before any other
     * query returns at once without filtering.
     */
    var filterQuery: String = ""

    /**
     * Type 0 makes the shared ItemFilter treat this adapter as AppListAdapter and match on package
     * name or title.
     */
    private val filter: ItemFilter = ItemFilter(this, 0)

    fun setQuery(query: String) {
      // Skipping an unchanged query avoids showing the progress view and filtering again for the
      // same text.
      if (this.filterQuery == query) return
      this.filterQuery = query
      // The activity can be null, in which case only the filter runs and the list views are left
      // as they are.
      val activity: MainActivity? = listener.controller.activity
      if (activity != null) {
        // Hide the list while the filter runs
        val contentBinding = (activity.binding.content as ContentBinding)
        (((contentBinding.listSection as ContentBinding).progressView as ProgressRowBinding).root as LinearLayout).visibility = View.VISIBLE
        (((contentBinding.listSection as ContentBinding).emptyView as EmptyStateBinding).root as LinearLayout).visibility = View.INVISIBLE
        ((contentBinding.listSection as ContentBinding).recyclerView as RecyclerView).visibility = View.INVISIBLE
      }
      
      // Filtering is asynchronous: performFiltering runs on a worker thread and publishResults on
      // the main thread, so the new list appears after this returns.
      getFilter().filter(filterQuery)
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        // Inflates the row layout without attaching it, since RecyclerView attaches the returned
        // holder's view itself.
        val view: View = LayoutInflater.from(parent.context).inflate(2131492936, parent, false)
        // Id of the first required child view that is missing
        var missingId: Int = 2131296637
        val icon = ViewLookup.findChildView(view, 2131296637) as ImageView?
        if (icon != null) {
            // Each lookup first sets missingId to the id it is about to check, so on failure the
            // exception names the first view not found; e.g. if the icon and progress indicator
            // exist but the package name view does not, missingId still holds the third id.
            missingId = 2131296812
            val progressIndicator = ViewLookup.findChildView(view, 2131296812) as CircularProgressIndicator?
            if (progressIndicator != null) {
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
                                    val binding = AppRowBinding(
                                        view as LinearLayout,
                                        icon,
                                        progressIndicator,
                                        packageNameView,
                                        sdkView,
                                        sizeView,
                                        titleView,
                                        versionView
                                    )
                                    return AppViewHolder(binding)
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the id into its package:type/entry form for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
      val app: AppInfo = getItem(position)
      // An empty payload list makes bind do a full bind.
      holder.bind(app, iconCache, selectedItems, listener, emptyList())
    }

    override fun getItemCount(): Int {
        return getCurrentList().size
    }

    companion object {
        /**
         * Type 0 makes two rows the same item when their package names match, and unchanged when
         * the AppInfo objects are equal.
         */
        val DIFF_CALLBACK: DiffUtil.ItemCallback<AppInfo> = ItemDiffCallback(0)
    }

  /**
   * A change that carries payloads lands here; a non-empty list lets bind refresh only the
   * selection background.
   */
  override fun onBindViewHolder(holder: AppViewHolder, position: Int, payloads: MutableList<Any>) {
    val app: AppInfo = getItem(position)
    holder.bind(app, iconCache, selectedItems, listener, payloads)
  }

  override fun onViewRecycled(holder: AppViewHolder) {
    super.onViewRecycled(holder)
    val iconTask: TaskArgs? = holder.iconTask
    if (iconTask != null) {
      // Clearing the callback leaves a still-running icon load with no way back to this holder,
      // which may next show another row.
      iconTask.callback = null
    }
    holder.iconTask = null
  }
}
