/*
 * Checks sharing from both lists: the selected items' APKs are copied into the cache, then one
 * chooser wrapping a SEND_MULTIPLE intent is started. The test reads the content URIs back through
 * the content resolver. Expected file names are package-versionName-versionCode.apk for apps and
 * archives alike. The last test checks that a restart drops each task's links to the screen.
 */
package backgroundtask

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.MainActivity
import java.io.File

/** Sharing the selected apps and the archives: the APKs go to one SEND_MULTIPLE chooser as FileProvider URIs. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        UserSteps.prepare()
        val apks = tmp.newFolder("apks")
        UserSteps.installApp(apks, "com.example.alpha", "Alpha", "1.2", 12, "alpha apk".toByteArray())
        UserSteps.installApp(apks, "com.example.beta", "Beta", "2.0", 20, "beta apk".toByteArray())
        UserSteps.installApp(apks, "com.example.gamma", "Gamma", "3.1", 31, "gamma apk".toByteArray())
    }

    /** The streams of the one chooser the app opened, by their file names, with their contents. */
    @Suppress("DEPRECATION")
    private fun sharedFiles(activity: MainActivity): Map<String, String> {
        // The single-argument getParcelableExtra forms used below are deprecated on newer Android
        // versions, hence the suppression.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // No second activity was started, so every file went through the one chooser.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        return uris.associate { uri ->
            assertEquals("content", uri.scheme)
            // Each URI must come from the app's FileProvider authority. The map is keyed by the
            // last path segment, so two streams with the same file name would collapse into one
            // entry.
            assertEquals("ru.quavilio.apkextractor.files", uri.authority)
            uri.lastPathSegment!! to activity.contentResolver.openInputStream(uri)!!.use { String(it.readBytes()) }
        }
    }

    @Test
    fun sharesTheSelectedAppsApks() {
        val activity = UserSteps.start()
        UserSteps.openInstalledApps(activity)
        UserSteps.selectApps(activity, "Alpha", "Gamma")
        UserSteps.click(activity, R.id.apps_action_share)

        assertEquals(
            mapOf("com.example.alpha-1.2-12.apk" to "alpha apk", "com.example.gamma-3.1-31.apk" to "gamma apk"),
            sharedFiles(activity)
        )
        // the copies are in the cache
        assertEquals("alpha apk", File(activity.cacheDir, "com.example.alpha-1.2-12.apk").readText())
        assertFalse(UserSteps.shown(activity, R.id.loading_panel))
        assertFalse(UserSteps.shown(activity, R.id.apps_action_bar))
    }

    @Test
    fun sharesTheSelectedArchives() {
        val activity = UserSteps.start()
        UserSteps.archive(activity, "Alpha", "Beta", "Gamma")
        UserSteps.openArchives(activity)
        UserSteps.selectArchives(activity, "Beta")
        assertEquals("Share (1)", UserSteps.text(activity, R.id.archives_label_share))
        UserSteps.click(activity, R.id.archives_action_share)

        // An archive is shared under the package-version name, not its MD5 file name, and with the
        // original bytes.
        assertEquals(mapOf("com.example.beta-2.0-20.apk" to "beta apk"), sharedFiles(activity))
        assertFalse(UserSteps.shown(activity, R.id.loading_panel))
    }

    @Test
    fun closingTheAppDetachesTheShareTasks() {
        val activity = UserSteps.start()
        UserSteps.archive(activity, "Alpha")
        UserSteps.selectApps(activity, "Beta")
        UserSteps.click(activity, R.id.apps_action_share)
        UserSteps.openArchives(activity)
        UserSteps.selectArchives(activity, "Alpha")
        UserSteps.click(activity, R.id.archives_action_share)
        // All three task references are captured before the restart, which clears the controller's
        // share fields.
        val controller = activity.controller
        val appsShare = controller.shareAppsTask!!
        val archivesShare = controller.shareArchivesTask!!
        val archiving = controller.archiveTask!!

        UserSteps.restart()

        // each task lets go of the screen it would report to
        assertEquals(null, appsShare.listener)
        // context is a weak reference that the restart clears, like reference on the archive task.
        assertEquals(null, appsShare.context.get())
        assertEquals(null, archivesShare.listener)
        assertEquals(null, archivesShare.context.get())
        assertEquals(null, archiving.listener)
        assertEquals(null, archiving.reference.get())
        assertEquals(null, controller.shareAppsTask)
        assertEquals(null, controller.shareArchivesTask)
    }
}
