/*
 * Orders Archive items (mode 0) or AppInfo items (other modes) by one field of their app info:
 * sortField 2 compares longSize, 1 compares lastModified, and any other value compares title. The
 * result is multiplied by ascending, so 1 keeps natural order, -1 reverses it, and 0 makes every
 * pair equal.
 */
package app.ui

import java.util.Comparator

import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive

class SortComparator(private val sortField: Int, private val ascending: Int, private val mode: Int) : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        when (mode) {
            0 -> {
                val archive1 = o1 as Archive
                val archive2 = o2 as Archive
                val appInfo1 = archive1.appInfo()
                val appInfo2 = archive2.appInfo()

                // Titles use String.compareTo, which is case-sensitive, so uppercase ASCII letters
                // sort before lowercase ones.
                val result: Int = when (sortField) {
                    2 -> appInfo1.longSize().compareTo(appInfo2.longSize())
                    1 -> appInfo1.lastModified().compareTo(appInfo2.lastModified())
                    else -> appInfo1.title().compareTo(appInfo2.title())
                }

                // With ascending -1, a size comparison of 1 becomes -1, putting larger items
                // first.
                return ascending * result
            }

            else -> {
                val appInfo1 = o1 as AppInfo
                val appInfo2 = o2 as AppInfo

                val result: Int = when (sortField) {
                    2 -> appInfo1.longSize().compareTo(appInfo2.longSize())
                    1 -> appInfo1.lastModified().compareTo(appInfo2.lastModified())
                    else -> appInfo1.title().compareTo(appInfo2.title())
                }

                // Same sign flip as the Archive branch, applied to the AppInfo comparison.
                return ascending * result
            }
        }
    }
}
