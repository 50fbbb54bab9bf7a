package backgroundtask

import android.os.Handler

import app.main.LoaderCallback
import app.media.TaggedDelegate
import app.ui2.SortComparator

import executors.AppExecutors

import ru.quavilio.apkextractor.model.AppInfo

/**
 * Sorts and filters a copy of the installed apps for the apps list, off the main thread: a is
 * the list (0 user apps, 1 system apps), b the sort field, c the order (+1/-1), d the executors,
 * e the callback (nulled when the result is no longer wanted), f the copy of the apps.
 */
class AppSortTask(@JvmField val d: AppExecutors, @JvmField var e: LoaderCallback?) : Runnable {

    @JvmField
    var a = 0

    @JvmField
    var b = 0

    @JvmField
    var c = 1

    @JvmField
    val f = ArrayList<AppInfo>()

    override fun run() {
        val system = a != 0
        val result = f.filter { it.isSystem == system }.sortedWith(SortComparator(b, c, 1))
        ((d.d as TaggedDelegate).target as Handler).post { e?.onAppsSorted(result) }
    }
}
