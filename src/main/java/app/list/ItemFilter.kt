/*
 * Filters either adapter's items on a worker thread and hands the result back to it; type 0 reads
 * AppListAdapter and any other type reads ArchiveListAdapter. The query is lowercased with
 * Locale.ROOT and matched as a substring of the package name or title. Matches are ordered by
 * QueryMatchComparator. publishResults submits the list with a ResultRunnable, which ListAdapter
 * runs once the new list is committed.
 */
package app.list

import android.widget.Filter
import androidx.recyclerview.widget.ListAdapter
import results.ResultRunnable
import app.ui.QueryMatchComparator
import app.ui.SortComparator
import java.util.Locale
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive
import settings.AppSettings

class ItemFilter(
  private val adapter: ListAdapter<*, *>,
  private val type: Int
) : Filter() {

  override fun performFiltering(constraint: CharSequence): FilterResults {
    val filteredItems = when (type) {
      0 -> {
        // Locale.ROOT keeps lowercasing independent of the device language on both sides of the
        // comparison.
        val filterPattern: String = constraint.toString().lowercase(Locale.ROOT)
        val items = (adapter as AppListAdapter).items
        if (filterPattern.isEmpty()) {
          // An empty query returns every app in stored order, as a new list, so later changes to
          // items do not alter this result.
          items.toList()
        } else {
          items
            .filter { item ->
              (item.packageName().lowercase(Locale.ROOT).contains(filterPattern)
                  || item.title().lowercase(Locale.ROOT).contains(filterPattern))
            }
            .sortedWith(QueryMatchComparator(filterPattern, 1))
            .toList()
        }
      }

      else -> {
        val filterPattern: String = constraint.toString().lowercase(Locale.ROOT)
        val items = (adapter as ArchiveListAdapter).items
        if (filterPattern.isEmpty()) {
          // With no query, archives are sorted by the saved sort field and order instead of by
          // match.
          items
            .sortedWith(SortComparator(AppSettings.getInstance().sortField, AppSettings.getInstance().sortOrder, 0))
            .toList()
        } else {
          items
            .filter { item ->
              (item.appInfo().packageName().lowercase(Locale.ROOT).contains(filterPattern)
                  || item.appInfo().title().lowercase(Locale.ROOT).contains(filterPattern))
            }
            .sortedWith(QueryMatchComparator(filterPattern, 0))
            .toList()
        }
      }
    }

    return when (type) {
      0 -> FilterResults().apply { values = filteredItems }
      else -> FilterResults().apply { values = filteredItems }
    }
  }

  override fun publishResults(constraint: CharSequence, results: FilterResults) {
    when (type) {
      // The cast holds because performFiltering stored a list of the element type matching this
      // type.
      0 -> (adapter as AppListAdapter).submitList(results.values as List<AppInfo>, ResultRunnable(adapter, 9, constraint))
      else -> (adapter as ArchiveListAdapter).submitList(results.values as List<Archive>, ResultRunnable(adapter, 10, constraint))
    }
  }
}
