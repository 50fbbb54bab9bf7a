/*
 * Orders Archive items (mode 0) or AppInfo items (any other mode) by where a search query falls in
 * their text. Both branches take the same steps: pick package names if either item's package
 * contains the query, otherwise titles, both lowercased, then compare where the query first
 * occurs. Ties are broken first by the text after the first query-length characters, then by the
 * text before the match. Index errors in either tie-break are caught and leave the tie in place.
 */
package app.ui

import java.util.Comparator

import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive

class QueryMatchComparator(private val query: String, private val mode: Int) : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        when (mode) {
            0 -> {
                val archive1 = o1 as Archive
                val archive2 = o2 as Archive
                val info1 = archive1.appInfo()
                val info2 = archive2.appInfo()
                // The choice of field applies to both items together. The containment test runs on
                // the raw package names, not the lowercased ones.
                val query1 = if (!info1.packageName().contains(query) && !info2.packageName().contains(query)) {
                    info1.title().lowercase()
                } else {
                    info1.packageName().lowercase()
                }
                val query2 = if (!info1.packageName().contains(query) && !info2.packageName().contains(query)) {
                    info2.title().lowercase()
                } else {
                    info2.packageName().lowercase()
                }
                // indexOf gives -1 when the query is absent, so a text without a match sorts
                // before one that has it.
                val indexStart1 = query1.indexOf(query)
                val indexStart2 = query2.indexOf(query)
                // length minus indexEnd equals query.length; for query "ap" and text "maps",
                // indexEnd is 2 and substring(2) yields "ps".
                val indexEnd1 = query1.length - query.length
                val indexEnd2 = query2.length - query.length
                // result is only set here; later steps return early instead of updating it.
                var result = indexStart1.compareTo(indexStart2)
                if (result == 0) {
                    try {
                        // A text shorter than the query gives a negative indexEnd, so the start
                        // passes the length and substring throws; the catch keeps the tie.
                        val query1EndIndex = query1.substring(query1.length - indexEnd1).compareTo(query2.substring(query2.length - indexEnd2))
                        if (query1EndIndex != 0) {
                            return query1EndIndex
                        }
                    } catch (_: StringIndexOutOfBoundsException) {
                        // ignored, keep the index comparison
                    }
                }
                if (result == 0) {
                    try {
                        // If the query is absent, indexStart is -1, substring(0, -1) throws, and
                        // the catch leaves result at 0.
                        val query1StartIndex = query1.substring(0, indexStart1).compareTo(query2.substring(0, indexStart2))
                        if (query1StartIndex != 0) {
                            return query1StartIndex
                        }
                    } catch (_: StringIndexOutOfBoundsException) {
                        // ignored, keep the index comparison
                    }
                }
                return result
            }

            else -> {
                // Any mode other than 0 expects AppInfo items; passing Archives here makes the
                // cast throw.
                val appInfo1 = o1 as AppInfo
                val appInfo2 = o2 as AppInfo
                val query1 = if (!appInfo1.packageName().contains(query) && !appInfo2.packageName().contains(query)) {
                    appInfo1.title().lowercase()
                } else {
                    appInfo1.packageName().lowercase()
                }
                val query2 = if (!appInfo1.packageName().contains(query) && !appInfo2.packageName().contains(query)) {
                    appInfo2.title().lowercase()
                } else {
                    appInfo2.packageName().lowercase()
                }

                val indexStart1 = query1.indexOf(query)
                val indexStart2 = query2.indexOf(query)
                val indexEnd1 = query1.length - query.length
                val indexEnd2 = query2.length - query.length
                var result = indexStart1.compareTo(indexStart2)
                if (result == 0) {
                    try {
                        val query1EndIndex = query1.substring(query1.length - indexEnd1).compareTo(query2.substring(query2.length - indexEnd2))
                        if (query1EndIndex != 0) return query1EndIndex
                    } catch (_: StringIndexOutOfBoundsException) {
                        // ignored, keep the index comparison
                    }
                }
                if (result == 0) {
                    try {
                        val query1StartIndex = query1.substring(0, indexStart1).compareTo(query2.substring(0, indexStart2))
                        if (query1StartIndex != 0) return query1StartIndex
                    } catch (_: StringIndexOutOfBoundsException) {
                        // ignored, keep the index comparison
                    }
                }

                return result
            }
        }
    }
}
