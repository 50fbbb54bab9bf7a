/*
 * Drives the archives screen through UserSteps with three apps already archived, and checks both
 * what the list shows and the files in the archive folder. Each test starts from the same setUp
 * state and acts through taps and text entry. It waits with UserSteps.idle where work is queued,
 * and checks persistence by restarting and reading the list on the new activity.
 */
package app.list

import android.view.View
import android.widget.EditText
import backgroundtask.UserSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.MainActivity
import java.io.File

/** The archives list across launches, its search, selection, delete selected and delete all. */
@RunWith(RobolectricTestRunner::class)
class ArchivesListTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // UserSteps.prepare comes first, then the three installs, then start, archive and
        // openArchives, so every test begins on the archives screen with Alpha, Beta and Gamma
        // archived.
        UserSteps.prepare()
        val apks = tmp.newFolder("apks")
        UserSteps.installApp(apks, "com.example.alpha", "Alpha", "1.2", 12, "alpha apk".toByteArray())
        UserSteps.installApp(apks, "com.example.beta", "Beta", "2.0", 20, "beta apk".toByteArray())
        UserSteps.installApp(apks, "com.example.gamma", "Gamma", "3.1", 31, "gamma apk".toByteArray())
        activity = UserSteps.start()
        UserSteps.archive(activity, "Alpha", "Beta", "Gamma")
        UserSteps.openArchives(activity)
    }

    /**
     * Turns archive file names back into package names by dropping the 32 hex MD5 digits and the
     * four characters of ".apk", so "com.example.beta" followed by its digest and ".apk" becomes
     * "com.example.beta"; sorted so the order on disk does not matter.
     */
    private fun archiveFiles() = File(App.instance.filesDir, "archive").list()!!.map { it.dropLast(32 + ".apk".length) }.sorted()

    @Test
    fun theListIsThereAfterARestart() {
        assertEquals(listOf("Alpha", "Beta", "Gamma"), UserSteps.archivesShown(activity).sorted())
        assertFalse(UserSteps.shown(activity, R.id.archives_empty))
        // restart hands back a new activity, and the archives screen has to be opened on that one
        // before its list is read.
        val next = UserSteps.restart()
        UserSteps.openArchives(next)
        assertEquals(listOf("Alpha", "Beta", "Gamma"), UserSteps.archivesShown(next).sorted())
    }

    @Test
    fun searchFiltersTheList() {
        UserSteps.click(activity, R.id.button_search_open)
        activity.findViewById<EditText>(R.id.search_input).setText("gam")
        // idle runs queued work before the list is read; of the three titles only Gamma contains
        // "gam".
        UserSteps.idle()
        assertEquals(listOf("Gamma"), UserSteps.archivesShown(activity))
        activity.findViewById<EditText>(R.id.search_input).setText("nothing like it")
        UserSteps.idle()
        // A query that matches nothing leaves the list empty, which brings up the empty view.
        assertTrue(UserSteps.shown(activity, R.id.archives_empty))

        // clearing the search shows every archive again
        UserSteps.click(activity, R.id.button_search_clear)
        assertEquals(listOf("Alpha", "Beta", "Gamma"), UserSteps.archivesShown(activity).sorted())
        assertFalse(UserSteps.shown(activity, R.id.archives_empty))
    }

    @Test
    fun selectionShowsTheBarWithItsCounts() {
        assertFalse(UserSteps.shown(activity, R.id.archives_action_bar))
        UserSteps.selectArchives(activity, "Alpha", "Gamma")
        assertTrue(UserSteps.shown(activity, R.id.archives_action_bar))
        // Both labels carry the count of selected archives in parentheses, here 2 after selecting
        // Alpha and Gamma.
        assertEquals("Delete (2)", UserSteps.text(activity, R.id.archives_label_delete))
        assertEquals("Share (2)", UserSteps.text(activity, R.id.archives_label_share))

        // a second tap deselects; with nothing selected the bar goes
        UserSteps.selectArchives(activity, "Alpha")
        assertEquals("Delete (1)", UserSteps.text(activity, R.id.archives_label_delete))
        UserSteps.selectArchives(activity, "Gamma")
        assertFalse(UserSteps.shown(activity, R.id.archives_action_bar))
    }

    @Test
    fun deleteSelectedRemovesThemForGood() {
        UserSteps.selectArchives(activity, "Alpha", "Gamma")
        UserSteps.click(activity, R.id.archives_action_delete)

        assertEquals(listOf("Beta"), UserSteps.archivesShown(activity))
        // The deleted archives' files are gone from disk, leaving only Beta's package.
        assertEquals(listOf("com.example.beta"), archiveFiles())
        assertFalse(UserSteps.shown(activity, R.id.archives_action_bar))

        val next = UserSteps.restart()
        UserSteps.openArchives(next)
        assertEquals(listOf("Beta"), UserSteps.archivesShown(next))
    }

    /** The "more" button's popup menu, its item, then the confirmation dialog's button `button`. */
    private fun deleteAllAnswering(button: Int) {
        UserSteps.click(activity, R.id.button_more)
        // The popup is not among the activity's views, so it is found through the application
        // shadow's latest popup window.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.menu_other).performClick()
        UserSteps.idle()
        // Picking the item must close the popup and open a confirmation dialog, so a missing
        // dialog fails here rather than later.
        assertFalse(popup.isShowing)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(button).performClick()
        UserSteps.idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun deleteAllAfterConfirmation() {
        deleteAllAnswering(R.id.button_confirm)

        assertEquals(emptyList<String>(), UserSteps.archivesShown(activity))
        assertTrue(UserSteps.shown(activity, R.id.archives_empty))
        assertEquals(emptyList<String>(), archiveFiles())
        val next = UserSteps.restart()
        UserSteps.openArchives(next)
        assertEquals(emptyList<String>(), UserSteps.archivesShown(next))
    }

    @Test
    fun deleteAllCancelledKeepsEverything() {
        deleteAllAnswering(R.id.button_cancel)

        assertEquals(listOf("Alpha", "Beta", "Gamma"), UserSteps.archivesShown(activity).sorted())
        assertEquals(3, archiveFiles().size)
    }
}
