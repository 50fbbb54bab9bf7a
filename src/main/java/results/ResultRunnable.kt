/*
 * Runs on the main thread, where view changes are allowed. Each branch looks up its receiver
 * through the target only when it runs, so a result that arrives after the activity or listener is
 * gone is dropped. A kind with no branch does nothing.
 */
package results

import args.TaskArgs
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.list.AppListAdapter
import app.list.ArchiveListAdapter
import app.main.LoaderCallback
import app.main.MainScreenController
import args.ArchiveTaskArgs
import databinding.EmptyStateBinding
import databinding.ProgressRowBinding
import backgroundtask.IconCallback
import databinding.ContentBinding
import databinding.ContentLayoutBinding
import args.AppScanArgs
import args.ShareArchivesArgs
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive
import settings.AppSettings

/**
 * Delivers a background result on the main thread; kind selects the receiver:
 * 9 the app list was committed after a filter run (target AppListAdapter),
 * 10 the archive list was committed after a filter run (target ArchiveListAdapter),
 * 13 new archives were copied (target ArchiveTaskArgs, payload ArrayList<Archive>),
 * 14 the installed apps were scanned (target AppScanArgs, payload ArrayList<AppInfo>),
 * 15 an icon was loaded (target TaskArgs, payload Drawable),
 * 18 archives were copied for sharing (target ShareArchivesArgs, payload ArrayList<Uri>).
 * A detached task (its listener nulled) delivers nothing.
 */
class ResultRunnable(private val target: Any, private val kind: Int, private val payload: Any?) : Runnable {

    /**
     * Every branch casts target and payload by kind; a poster that pairs a kind with other types
     * gets a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            9 -> {
                // Undoes AppListAdapter.setQuery: the progress row goes, and the list or the empty
                // view shows, depending on whether the filter left any app.
                val adapter = target as AppListAdapter
                // Returns without touching any view when the controller no longer has an activity.
                val activity = adapter.listener.controller.activity ?: return
                val apps = activity.binding.content.listSection as ContentBinding
                // The hidden one of list and empty view is set INVISIBLE, not GONE, so it keeps
                // its layout space and the section does not shift.
                val empty = adapter.currentList.isEmpty()
                (apps.progressView as ProgressRowBinding).root.visibility = View.GONE
                (apps.emptyView as EmptyStateBinding).root.visibility = if (empty) View.VISIBLE else View.INVISIBLE
                (apps.recyclerView as RecyclerView).visibility = if (empty) View.INVISIBLE else View.VISIBLE
            }

            10 -> {
                // Undoes ArchiveListAdapter.setQuery: the loading overlay goes, and the list or the
                // empty view shows, depending on whether any archive is left to show.
                val adapter = target as ArchiveListAdapter
                val activity = adapter.listener.controller.activity ?: return
                activity.hideLoadingPanel()
                val archives = activity.binding.content.backupSection as ContentLayoutBinding
                // This runs after hideLoadingPanel, so the overlay is gone before the list or the
                // empty view shows.
                val empty = adapter.currentList.isEmpty()
                (archives.manager as EmptyStateBinding).root.visibility = if (empty) View.VISIBLE else View.INVISIBLE
                (archives.listView as RecyclerView).visibility = if (empty) View.INVISIBLE else View.VISIBLE
            }

            13 -> {
                // The new archives join the list, the whole list is persisted, and the filter runs
                // again so the shown list includes them.
                val controller = (target as ArchiveTaskArgs).listener?.controller ?: return
                val adapter = controller.archiveAdapter
                // The new archives are appended to the adapter's full item list, not to the
                // filtered list on screen.
                adapter.items.addAll(payload as ArrayList<Archive>)
                // saveArchives gets the whole grown list, not just the new archives.
                AppSettings.getInstance().saveArchives(adapter.items)
                // Rerunning with the stored query keeps the user's current search applied to the
                // grown list.
                adapter.getFilter().filter(adapter.filterQuery)
            }

            14 -> {
                // The payload cast runs only when a callback is present, since ?. skips evaluating
                // the argument.
                val loader = target as AppScanArgs
                (loader.callback as LoaderCallback?)?.onAppsLoaded(payload as ArrayList<AppInfo>)
            }

            15 -> {
                // payload may be null; RowBinding then gets a null drawable and shows an empty
                // icon.
                val loader = target as TaskArgs
                (loader.callback as IconCallback?)?.onIconLoaded(payload as Drawable?)
            }

            18 -> {
                // ShareArchiveTask showed the overlay; it goes before the share sheet opens.
                val controller = (target as ShareArchivesArgs).listener?.controller ?: return
                // Only hiding the overlay needs a live activity. The share call below runs even
                // when the activity is gone or finishing.
                val activity = controller.activity
                if (activity != null && !activity.isFinishing) {
                    activity.hideLoadingPanel()
                }
                MainScreenController.shareArchives(controller, payload as ArrayList<Uri>)
            }
        }
    }
}
