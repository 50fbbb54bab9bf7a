/*
 * Runs the archive step on three fake installed apps and checks the archive folder's files, the
 * archives screen and the next launch. The expected file names are computed here from an MD5 of
 * the same bytes the fake APKs were installed with. Any change to the naming or to what gets
 * copied therefore shows up as a mismatch. One test bypasses the UI and runs ArchiveLoadTask on
 * the app's executor directly, to feed it an app with no paths.
 */
package backgroundtask

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.AppSelectionListener
import args.ArchiveTaskArgs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.model.AppInfo
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest

/** The selected apps go into the in-app archive, which lists and keeps them. */
@RunWith(RobolectricTestRunner::class)
class ArchiveTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var apks: File

    @Before
    fun setUp() {
        UserSteps.prepare()
        apks = tmp.newFolder("apks")
        UserSteps.installApp(apks, "com.example.alpha", "Alpha", "1.2", 12, "alpha apk".toByteArray())
        UserSteps.installApp(apks, "com.example.beta", "Beta", "2.0", 20, "beta apk".toByteArray())
        UserSteps.installApp(apks, "com.example.gamma", "Gamma", "3.1", 31, "gamma apk".toByteArray())
    }

    /**
     * The positive BigInteger and %032x keep leading zero digits, so the digest is always 32 hex
     * characters, the length ArchivesListTest strips from file names.
     */
    private fun md5(bytes: ByteArray) = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)))

    private fun archiveDir() = File(App.instance.filesDir, "archive")

    @Test
    fun archivesTheSelectedAppsAndKeepsTheList() {
        val activity = UserSteps.start()
        UserSteps.archive(activity, "Alpha", "Gamma")

        // files named <package><md5>.apk, the APKs' own bytes
        val alpha = "com.example.alpha" + md5("alpha apk".toByteArray()) + ".apk"
        val gamma = "com.example.gamma" + md5("gamma apk".toByteArray()) + ".apk"
        assertEquals(setOf(alpha, gamma), archiveDir().list()!!.toSet())
        // The archived file holds the APK's bytes unchanged.
        assertArrayEquals("gamma apk".toByteArray(), File(archiveDir(), gamma).readBytes())
        assertFalse(UserSteps.shown(activity, R.id.loading_panel))
        // After archiving, the loading overlay and the apps selection bar are both gone.
        assertFalse(UserSteps.shown(activity, R.id.apps_action_bar))

        // the archives screen lists them with their MD5
        UserSteps.openArchives(activity)
        assertEquals(listOf("Alpha", "Gamma"), UserSteps.archivesShown(activity).sorted())
        val row = UserSteps.row(activity.findViewById(R.id.archives_list), "Alpha")
        assertEquals(md5("alpha apk".toByteArray()), row.findViewById<TextView>(R.id.item_md5_text).text.toString())

        // and so does the next launch
        val next = UserSteps.restart()
        UserSteps.openArchives(next)
        assertEquals(listOf("Alpha", "Gamma"), UserSteps.archivesShown(next).sorted())
    }

    @Test
    fun theSameApkIsArchivedOnce() {
        val activity = UserSteps.start()
        UserSteps.archive(activity, "Beta")
        UserSteps.archive(activity, "Beta")

        // The name is the package plus the MD5 of the content, so archiving Beta twice yields one
        // file and the list shows Beta once.
        assertEquals(1, archiveDir().list()!!.size)
        UserSteps.openArchives(activity)
        assertEquals(listOf("Beta"), UserSteps.archivesShown(activity))
    }

    @Test
    fun anUnreadableApkIsLeftOut() {
        // Deleting Beta's APK before start leaves Beta selectable but unreadable; only Alpha's
        // file is written, and the overlay still comes down.
        File(apks, "com.example.beta.apk").delete()
        val activity = UserSteps.start()
        UserSteps.archive(activity, "Alpha", "Beta")

        assertEquals(1, archiveDir().list()!!.size)
        assertFalse(UserSteps.shown(activity, R.id.loading_panel))
        UserSteps.openArchives(activity)
        assertEquals(listOf("Alpha"), UserSteps.archivesShown(activity))
    }

    @Test
    fun anAppWithoutASourcePathDoesNotLeaveTheOverlayUp() {
        val activity = UserSteps.start()
        val controller = activity.controller
        // The task is built directly with an AppSelectionListener over the activity's controller
        // and given one AppInfo whose path fields are null.
        val task = ArchiveTaskArgs(App.utils, activity.applicationContext, AppSelectionListener(controller))
        task.items.add(AppInfo("Nowhere", "com.example.nowhere", null, null, "1", 1, false, "0 B", 0, null, null, 0, 34))

        App.utils.background.executor.execute(ArchiveLoadTask(task, 0))
        UserSteps.idle()

        assertFalse(UserSteps.shown(activity, R.id.loading_panel))
        // The controller's adapter stays empty, so nothing was added for the app with no path.
        assertEquals(0, controller.archiveAdapter.items.size)
        UserSteps.openArchives(activity)
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.archives_list).adapter!!.itemCount)
        // an empty archive says so
        assertTrue(UserSteps.shown(activity, R.id.archives_empty))
    }
}
