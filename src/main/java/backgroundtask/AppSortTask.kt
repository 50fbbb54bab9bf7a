/*
 * Filters apps to those whose isSystem matches the list (any listType other than 0 keeps system
 * apps), sorts them with SortComparator into a new list and posts it to the main Handler, leaving
 * apps unchanged.
 */
package backgroundtask

import android.os.Handler

import app.main.LoaderCallback
import app.ui.SortComparator

import executors.AppExecutors

import ru.quavilio.apkextractor.model.AppInfo

/**
 * Sorts and filters a copy of the installed apps for the apps list, off the main thread: listType
 * is the list (0 user apps, 1 system apps), sortField the sort field, sortOrder the order (+1/-1),
 * callback is nulled when the result is no longer wanted, apps is the copy of the apps.
 */
class AppSortTask(@JvmField val executors: AppExecutors, @JvmField var callback: LoaderCallback?) : Runnable {

    @JvmField
    var listType = 0

    @JvmField
    var sortField = 0

    @JvmField
    var sortOrder = 1

    @JvmField
    val apps = ArrayList<AppInfo>()

    /**
     * callback is read when the post runs, not when sorting ends, so nulling it meanwhile drops
     * the result.
     */
    override fun run() {
        val system = listType != 0
        val result = apps.filter { it.isSystem == system }.sortedWith(SortComparator(sortField, sortOrder, 1))
        (executors.mainHandler.target as Handler).post { callback?.onAppsSorted(result) }
    }
}
