/*
 * Feeds loader results into the controller in two steps. onAppsLoaded replaces appInfos in place
 * and calls resetSearch. onAppsSorted then fills the apps adapter and reruns its filter with the
 * current query, so a search typed during loading stays applied.
 */
package app.main

import ru.quavilio.apkextractor.model.AppInfo

/**
 * Receives, on the main thread, what the app loaders produce for the controller: the installed
 * apps the scanner (AppScanArgs) found and the sorted list the sort/filter loader (AppSortTask) made. Dialogs also
 * keep one to reach the controller, read as activity.
 */
class LoaderCallback(@JvmField val activity: MainScreenController) {

    /** The scan is done: the apps replace the old ones, the counts follow, the list is re-sorted. */
    fun onAppsLoaded(apps: ArrayList<AppInfo>) {
        val controller = activity
        controller.appInfos.clear()
        controller.appInfos.addAll(apps)
        // The counts come from the new list, before any sorting.
        controller.updateAppCounters()
        controller.resetSearch()
    }

    /** The current list, filtered and sorted, goes into the apps adapter and the query runs on it. */
    fun onAppsSorted(apps: List<AppInfo>) {
        val controller = activity
        val adapter = controller.appAdapter
        adapter.items.clear()
        adapter.items.addAll(apps)
        adapter.getFilter().filter(adapter.filterQuery)
        if (controller.currentScreen == 0) {
            controller.updateTitle()
        }
    }
}
