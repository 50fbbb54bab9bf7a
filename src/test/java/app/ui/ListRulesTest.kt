/*
 * Checks SortComparator and QueryMatchComparator directly on small lists of AppInfo and Archive
 * values, with no activity involved. Their last argument is 1 for AppInfo lists and 0 for Archive
 * lists, and archives are ordered by the AppInfo each one carries.
 */
package app.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive

/** The ordering rules of the lists: the sort dialog's fields and order, and the order of search hits. */
class ListRulesTest {

    /**
     * Builds an AppInfo in which only title, package, size and modified vary; both path strings
     * derive from the package, and the size text is the number followed by " B".
     */
    private fun app(title: String, pkg: String, size: Long = 0, modified: Long = 0) =
        AppInfo(title, pkg, "/$pkg.apk", "/$pkg.apk", "1", 1, false, "$size B", size, "/d", "/n", modified, 34)

    private val notes = app("Notes", "org.example.notes", size = 3000, modified = 30)
    private val atlas = app("Atlas", "org.example.atlas", size = 9000, modified = 10)
    private val clock = app("clock", "com.android.clock", size = 1000, modified = 20)

    private fun sorted(field: Int, order: Int) =
        listOf(notes, atlas, clock).sortedWith(SortComparator(field, order, 1)).map { it.title() }

    @Test
    fun sortFieldsAndOrder() {
        // 0 name (upper case before lower case), 1 date of the APK file, 2 size.
        assertEquals(listOf("Atlas", "Notes", "clock"), sorted(0, 1))
        // By date the modified values 10, 20 and 30 give Atlas, clock, Notes.
        assertEquals(listOf("Atlas", "clock", "Notes"), sorted(1, 1))
        // By size the values 1000, 3000 and 9000 give clock, Notes, Atlas.
        assertEquals(listOf("clock", "Notes", "Atlas"), sorted(2, 1))
        // The order -1 turns each of them round.
        assertEquals(listOf("clock", "Notes", "Atlas"), sorted(0, -1))
        assertEquals(listOf("Notes", "clock", "Atlas"), sorted(1, -1))
        assertEquals(listOf("Atlas", "Notes", "clock"), sorted(2, -1))
    }

    @Test
    fun archivesSortByTheirAppsTheSameWay() {
        val archives = listOf(Archive("1", "a", 1, notes), Archive("2", "b", 2, atlas), Archive("3", "c", 3, clock))
        // Sorting the archives by size gives the same clock, Notes, Atlas as with bare apps,
        // whatever the archives' own fields hold.
        assertEquals(listOf("clock", "Notes", "Atlas"), archives.sortedWith(SortComparator(2, 1, 0)).map { it.appInfo().title() })
        assertEquals(listOf("Notes", "clock", "Atlas"), archives.sortedWith(SortComparator(1, -1, 0)).map { it.appInfo().title() })
    }

    /**
     * Sorts the given apps with the AppInfo form of QueryMatchComparator and returns their titles
     * in that order.
     */
    private fun hits(query: String, vararg apps: AppInfo) =
        apps.sortedWith(QueryMatchComparator(query, 1)).map { it.title() }

    @Test
    fun searchHitsWithTheQueryNearerTheStartComeFirst() {
        // Neither package holds the query: the titles decide.
        assertEquals(listOf("Notebook", "Piano"), hits("no", app("Piano", "a.b"), app("Notebook", "c.d")))
        // A package holds it: the package names decide ("com.no.piano" has it at 4, the other at 12).
        assertEquals(listOf("Piano", "Notes"), hits("no", app("Notes", "org.example.notes"), app("Piano", "com.no.piano")))
        // The same place: the text after the first query.length characters decides.
        assertEquals(listOf("noa", "nob"), hits("no", app("nob", "x.y"), app("noa", "x.z")))
    }

    @Test
    fun archiveHitsFollowTheSameRule() {
        val piano = Archive("1", "a", 1, app("Piano", "a.b"))
        val notebook = Archive("2", "b", 2, app("Notebook", "c.d"))
        assertEquals(
            listOf("Notebook", "Piano"),
            listOf(piano, notebook).sortedWith(QueryMatchComparator("no", 0)).map { it.appInfo().title() }
        )
    }
}
