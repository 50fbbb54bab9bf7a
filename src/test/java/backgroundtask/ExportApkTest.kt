/*
 * Exercises export to a picked folder: UserSteps selects apps and taps save, and the test answers
 * the started ACTION_OPEN_DOCUMENT_TREE request by hand. The files land in a temporary folder
 * served by TreeDocumentsProvider. The tests check the names and bytes of the written files and
 * the result toast. They also check the overlay and selection state, what a cancelled picker
 * leaves, and that a restart drops the export task's links to the old screen.
 */
package backgroundtask

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.MainActivity
import java.io.File

/** The selected apps' APKs go into a folder picked through the document-tree picker. */
@RunWith(RobolectricTestRunner::class)
class ExportApkTest {
    @get:Rule val tmp = TemporaryFolder()

    private lateinit var apks: File
    private lateinit var picked: File
    private lateinit var tree: android.net.Uri

    @Before
    fun setUp() {
        UserSteps.prepare()
        apks = tmp.newFolder("apks")
        UserSteps.installApp(apks, "com.example.alpha", "Alpha", "1.2", 12, "alpha apk".toByteArray())
        UserSteps.installApp(apks, "com.example.beta", "Beta", "2.0", 20, "beta apk".toByteArray())
        UserSteps.installApp(apks, "com.example.gamma", "Gamma", "3.1", 31, "gamma apk".toByteArray())
        picked = tmp.newFolder("picked")
        // register points the provider's shared folder at picked and clears its refused names, so
        // each test starts with a folder that accepts every file.
        tree = TreeDocumentsProvider.register(picked)
    }

    /** Taps the save button and answers the picker with `result`. */
    private fun exportAndPick(activity: MainActivity, result: Int, data: Intent?) {
        UserSteps.click(activity, R.id.apps_action_save)
        // Save must start the picker for a result; if nothing was started, the test fails here.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        // The result goes back to the activity as if the picker had returned it, carrying the tree
        // URI as data; idle then runs queued work before the caller checks.
        shadowOf(activity).receiveResult(picker.intent, result, data)
        UserSteps.idle()
    }

    /**
     * Expected toast text; for example toast(1, 2) is "Successful: 1\nUnsuccessful: 2".
     */
    private fun toast(successes: Int, failures: Int) = "Successful: $successes\nUnsuccessful: $failures"

    @Test
    fun exportsTheSelectedAppsIntoThePickedFolder() {
        val activity = UserSteps.start()
        UserSteps.openInstalledApps(activity)
        UserSteps.selectApps(activity, "Alpha", "Gamma")
        assertEquals("Save (2)", UserSteps.text(activity, R.id.apps_label_save))

        exportAndPick(activity, Activity.RESULT_OK, Intent().setData(tree))

        // only the two selected apps, named <package>-<versionName>-<versionCode>.apk
        assertEquals(setOf("com.example.alpha-1.2-12.apk", "com.example.gamma-3.1-31.apk"), picked.list()!!.toSet())
        assertEquals("alpha apk", File(picked, "com.example.alpha-1.2-12.apk").readText())
        assertEquals("gamma apk", File(picked, "com.example.gamma-3.1-31.apk").readText())
        // Both selected apps succeeded and none failed.
        assertEquals(toast(2, 0), ShadowToast.getTextOfLatestToast())
        // the overlay is gone and the selection with its bar is closed
        assertFalse(UserSteps.shown(activity, R.id.loading_panel))
        assertFalse(UserSteps.shown(activity, R.id.apps_action_bar))
        assertEquals(0, activity.controller.appAdapter.selectedItems.size)
    }

    @Test
    fun countsTheAppsThatCouldNotBeExported() {
        // Beta's APK is gone, and the folder refuses a file named as Gamma's export.
        File(apks, "com.example.beta.apk").delete()
        val activity = UserSteps.start()
        UserSteps.openInstalledApps(activity)
        UserSteps.selectApps(activity, "Alpha", "Beta", "Gamma")
        TreeDocumentsProvider.refuse.add("com.example.gamma-3.1-31.apk")

        exportAndPick(activity, Activity.RESULT_OK, Intent().setData(tree))

        assertEquals("alpha apk", File(picked, "com.example.alpha-1.2-12.apk").readText())
        assertFalse(File(picked, "com.example.gamma-3.1-31.apk").exists())
        // One success for Alpha and two failures: Beta because its APK is missing, Gamma because
        // the provider threw while creating its file.
        assertEquals(toast(1, 2), ShadowToast.getTextOfLatestToast())
        assertFalse(UserSteps.shown(activity, R.id.loading_panel))
    }

    @Test
    fun aCancelledPickerExportsNothing() {
        val activity = UserSteps.start()
        UserSteps.openInstalledApps(activity)
        UserSteps.selectApps(activity, "Alpha")

        exportAndPick(activity, Activity.RESULT_CANCELED, null)

        assertEquals(0, picked.list()!!.size)
        // A cancelled picker shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast())
        // the selection stays for another try
        assertEquals(listOf("com.example.alpha"), activity.controller.appAdapter.selectedItems.map { it.packageName() })
    }

    @Test
    fun closingTheAppDetachesTheExport() {
        val activity = UserSteps.start()
        UserSteps.openInstalledApps(activity)
        UserSteps.selectApps(activity, "Beta")
        exportAndPick(activity, Activity.RESULT_OK, Intent().setData(tree))
        // The task is captured before the restart, since the restart clears the controller field.
        val export = activity.controller.exportTask!!

        UserSteps.restart()

        assertNull(export.callback)
        // resource is a WeakReference, and it is cleared, so the task no longer refers to the old
        // screen.
        assertNull((export.resource as java.lang.ref.WeakReference<*>).get())
        assertNull(activity.controller.exportTask)
    }
}
