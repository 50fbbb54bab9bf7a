/*
 * Runs the app-list part of MainActivity under Robolectric with background work on a real thread.
 * Setup sends every background task to one named worker, recording each task's class and thread.
 * It also installs fake packages with APK files of known sizes and stores launch preferences
 * before rebuilding the settings. Because work happens off the main thread, tests wait with
 * settle, which idles the main looper and polls a condition until it holds or ten seconds pass.
 * start waits for the scan to report the expected number of packages. The row helpers measure and
 * lay out the RecyclerView so its children exist, then read their bindings. The last test calls
 * the icon loader directly with its own cache.
 */
package app.list

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import databinding.AppsHeaderBinding
import androidx.recyclerview.widget.RecyclerView
import args.TaskArgs
import backgroundtask.IconCallback
import backgroundtask.IconLoadTask
import databinding.ContentBinding
import cache.IconCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.MainActivity
import settings.AppSettings
import java.io.File
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The installed-apps lists as a user runs them: the scan of the package manager, the user and the
 * system list from the home header (through the ad gate) and from the drawer, the rows, the sort
 * dialog, the search and the selection bar. The test installs a user app and a system app, each
 * with an APK file on disk; the app itself is installed too and counts as a user app.
 */
@RunWith(RobolectricTestRunner::class)
class AppsListTest {

    /**
     * A getter, so each use asks Robolectric for the current application instead of holding one
     * from construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** Threads that ran the app's background work (scan, sort, icon loads). */
    private val workers = Collections.synchronizedList(ArrayList<String>())

    /**
     * Runs before each test to set up the worker, storage figures, preferences, settings and two
     * packages.
     */
    @Before
    fun setUp() {
        // The app's background work runs on one worker thread that the test can wait for.
        val worker = Executors.newSingleThreadExecutor { Thread(it, "app-worker") }
        // Each task handed to the executor is recorded as class name, @, thread name, then runs on
        // the single worker. Tests can then check which work left the main thread, and one worker
        // keeps tasks in submission order.
        App.utils.background.executor = Executor { task ->
            worker.execute {
                workers.add(task.javaClass.simpleName + "@" + Thread.currentThread().name)
                task.run()
            }
        }
        // A device has storage; the home screen divides by its size.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400)
        // These preferences are written before AppSettings is rebuilt on the next line, so the new
        // instance sees them.
        context.getSharedPreferences(context.packageName + "_preferences", 0).edit()
            .putBoolean("PREF_SHOW_ONBOARDING", false).putInt("PREF_APP_LAUNCH_COUNTER", 1).commit()
        AppSettings.instance = AppSettings()
        // The app itself gets an icon too, because it is one of the listed user apps.
        shadowOf(context.packageManager).setApplicationIcon(context.packageName, ColorDrawable(Color.BLUE))
        // Notes is a user app with a 3000-byte APK and Clock a system app with 1000 bytes; rows
        // show these as 3.00 kB and 1.00 kB.
        install("org.example.notes", "Notes", "2.1", 21, false, 3000)
        install("com.android.clock", "Clock", "14", 140, true, 1000)
    }

    /**
     * Writes an APK of the given size into the files dir and builds ApplicationInfo and
     * PackageInfo for it, with the system flag when asked. It then installs the package with an
     * icon whose colour comes from the label's hash.
     */
    private fun install(pkg: String, label: String, version: String, code: Long, system: Boolean, bytes: Int) {
        val apk = File(context.filesDir, "$pkg.apk")
        apk.writeBytes(ByteArray(bytes))
        val app = ApplicationInfo()
        app.packageName = pkg
        app.nonLocalizedLabel = label
        app.sourceDir = apk.path
        app.publicSourceDir = apk.path
        app.targetSdkVersion = 33
        if (system) app.flags = app.flags or ApplicationInfo.FLAG_SYSTEM
        val info = PackageInfo()
        info.packageName = pkg
        info.versionName = version
        info.longVersionCode = code
        info.applicationInfo = app
        shadowOf(context.packageManager).installPackage(info)
        shadowOf(context.packageManager).setApplicationIcon(pkg, ColorDrawable(label.hashCode()))
    }

    /** Runs the main looper until the condition holds (the filter and the worker run on their own threads). */
    private fun settle(what: String, condition: () -> Boolean) {
        // Polls for at most ten seconds. Each pass runs posted main-thread work, checks the
        // condition, then sleeps 10 ms so the worker can progress.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        // The failure message names what was being awaited.
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * apps counts every package the scan finds: the two from setup plus the app itself, or 4 when
     * a test installs one more.
     */
    private fun start(apps: Int = 3): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle("the scan") { activity.controller.appInfos.size == apps }
        return activity
    }

    /**
     * The header sits inside the home section's layout binding, and the casts follow that nesting.
     */
    private fun header(activity: MainActivity) =
        (activity.binding.content.homeSection as databinding.ContentLayoutBinding).header as AppsHeaderBinding

    private fun apps(activity: MainActivity) = activity.binding.content.listSection as ContentBinding

    private fun list(activity: MainActivity) = apps(activity).recyclerView as RecyclerView

    /** The rows the list shows, laid out on a phone-sized screen. */
    private fun rows(activity: MainActivity): List<AppViewHolder> {
        val list = list(activity)
        // Without measure and layout the RecyclerView has no children. 1080 by 1920 leaves room
        // for all the rows these tests create.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as AppViewHolder }
    }

    private fun titles(activity: MainActivity) = rows(activity).map { it.binding.titleView.text.toString() }

    /**
     * The search bar's title, which carries the list's count.
     */
    private fun title(activity: MainActivity) = activity.binding.content.searchBar.titleText.text.toString()

    /**
     * Opens the user list from the drawer and waits until its rows are the app itself and Notes,
     * in name order.
     */
    private fun userList(activity: MainActivity) {
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_archive, 0)
        settle("the user list") { titles(activity) == listOf("APK Extractor", "Notes") }
    }

    @Test
    fun userListOpensFromTheHomeHeaderAfterTheInterstitial() {
        val activity = start()
        val controller = activity.controller
        // The counts: the home header and the drawer titles.
        assertEquals("2", header(activity).userCountText.text.toString())
        assertEquals("1", header(activity).systemCountText.text.toString())
        val menu = activity.binding.navigationView.menu
        assertEquals("Installed apps (2)", menu.findItem(R.id.action_archive).title.toString())
        assertEquals("System apps (1)", menu.findItem(R.id.action_splits).title.toString())

        // The user row of the header: the loaded interstitial shows first, the list after it.
        assertNotNull(controller.adGate!!.adManager.interstitialAd)
        (header(activity).userRow as View).performClick()
        // Straight after the tap the ad gate is busy and the screen is still 3. The list opens
        // only once the ad has been handled.
        assertTrue(controller.adGate!!.isBusy)
        assertEquals(3, controller.currentScreen)
        settle("the user list") { titles(activity) == listOf("APK Extractor", "Notes") }
        // Screen 0 is the list screen, and list 0 is the user list.
        assertEquals(0, controller.currentScreen)
        assertEquals(0, controller.currentList)
        assertFalse(controller.adGate!!.isBusy)
        assertEquals("Installed apps (2)", title(activity))
        assertEquals(View.VISIBLE, list(activity).visibility)
        assertEquals(View.GONE, (apps(activity).progressView as databinding.ProgressRowBinding).root.visibility)

        // Each row: name, package, version, size, SDK, and the icon from the package manager.
        val notes = rows(activity)[1].binding
        // Row 1 is Notes because the app itself sorts first by name.
        assertEquals("org.example.notes", notes.packageNameView.text.toString())
        // The version text joins the version name and code with " ## ".
        assertEquals(" ## 2.1 ## 21", notes.versionView.text.toString())
        assertEquals("3.00 kB", notes.sizeView.text.toString())
        assertEquals("SDK 33", notes.sdkView.text.toString())
        // Icons load on the worker, so the wait ends only when every row has a drawable.
        settle("the icons") { rows(activity).all { it.binding.icon.drawable != null } }
        assertEquals(View.GONE, notes.progressIndicator.visibility)
        assertEquals(View.VISIBLE, notes.icon.visibility)
        // The row shows the same drawable instance that the controller's icon cache holds.
        assertSame(controller.iconCache.get("org.example.notes"), notes.icon.drawable)
        // The scan, the sort and the icon loads ran on the worker, not on the main thread.
        assertTrue(workers.toString(), workers.contains("TaskRunnable@app-worker"))
        assertTrue(workers.toString(), workers.contains("AppSortTask@app-worker"))
        assertTrue(workers.toString(), workers.contains("IconLoadTask@app-worker"))
    }

    @Test
    fun systemListOpensFromTheHeaderAndTheDrawer() {
        val activity = start()
        val controller = activity.controller
        (header(activity).systemRow as View).performClick()
        // Clock is the only system package.
        settle("the system list") { titles(activity) == listOf("Clock") }
        assertEquals(1, controller.currentList)
        assertEquals("System apps (1)", title(activity))
        val clock = rows(activity)[0].binding
        assertEquals("com.android.clock", clock.packageNameView.text.toString())
        assertEquals(" ## 14 ## 140", clock.versionView.text.toString())
        assertEquals("1.00 kB", clock.sizeView.text.toString())

        // The drawer switches between the two lists without an ad.
        userList(activity)
        assertEquals("Installed apps (2)", title(activity))
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_splits, 0)
        settle("the system list again") { titles(activity) == listOf("Clock") }
        // The drawer item stays checked for the list it opened.
        assertTrue(activity.binding.navigationView.menu.findItem(R.id.action_splits).isChecked)
    }

    @Test
    fun aListOpensWithoutAnAdOnceItsInterstitialWasShown() {
        val activity = start()
        val controller = activity.controller
        (header(activity).userRow as View).performClick()
        settle("the user list") { controller.currentScreen == 0 }
        // Only the installed-list interstitial is recorded as shown.
        assertTrue(controller.interOpenInstalled)
        assertFalse(controller.interOpenSystem)
        // Going back to the device info lets the gate load another interstitial, and the wait
        // makes sure an ad is available.
        controller.showDeviceInfo()
        settle("the next interstitial") { controller.adGate!!.adManager.interstitialAd != null }
        (header(activity).userRow as View).performClick()
        // No ad this time: the list opens at once.
        assertFalse(controller.adGate!!.isBusy)
        // Although an ad is loaded, the list opens at once because its interstitial flag is
        // already set.
        assertEquals(0, controller.currentScreen)
    }

    @Test
    fun sortDialogChangesPersistsAndResorts() {
        val activity = start()
        userList(activity)
        // On this list the search bar's share button acts as the sort button.
        val sort = activity.binding.content.searchBar.shareButton
        assertTrue(sort.isShown)

        // Cancel keeps the choice: name.
        sort.performClick()
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<View>(R.id.tab_all).isSelected)
        dialog.findViewById<View>(R.id.tab_system).performClick()
        assertTrue(dialog.findViewById<View>(R.id.tab_system).isSelected)
        assertFalse(dialog.findViewById<View>(R.id.tab_all).isSelected)
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
        // Cancel leaves mode 0 saved even though another tab was picked.
        assertEquals(0, AppSettings.getInstance().appListMode)

        // OK takes size: smallest first, saved for the next start.
        sort.performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tab_system).performClick()
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertFalse(dialog.isShowing)
        // Sorting smallest first puts Notes before the app itself.
        settle("the list by size") { titles(activity) == listOf("Notes", "APK Extractor") }
        // A new AppSettings reads mode 2 from the stored preferences, which shows the choice was
        // saved.
        assertEquals(2, AppSettings().appListMode)
        sort.performClick()
        // Reopening the dialog shows the saved choice.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tab_system).isSelected)
    }

    @Test
    fun sortOrderGoesBothWays() {
        // A third user app, Atlas, with a 5000-byte APK.
        install("org.example.atlas", "Atlas", "1", 1, false, 5000)
        val activity = start(4)
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_archive, 0)
        settle("the user list by name") { titles(activity) == listOf("APK Extractor", "Atlas", "Notes") }

        // The saved order -1 reverses the same sort.
        context.getSharedPreferences(context.packageName + "_preferences", 0).edit().putInt("PREF_SORT_ORDER", -1).commit()
        // The settings are rebuilt so the stored order is read.
        AppSettings.instance = AppSettings()
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_archive, 0)
        settle("the user list by name, reversed") { titles(activity) == listOf("Notes", "Atlas", "APK Extractor") }
    }

    @Test
    fun searchFiltersTheListByTheQuery() {
        val activity = start()
        userList(activity)
        val bar = activity.binding.content.searchBar
        bar.searchButton.performClick()
        // The query is upper case, so matching must ignore case.
        bar.searchInput.setText("NOTE")
        settle("the filtered list") { titles(activity) == listOf("Notes") && list(activity).visibility == View.VISIBLE }
        // Hits are ordered by where the query stands ("e" at 4 in org.example.notes, at 15 in
        // ru.quavilio.apkextractor), not by name.
        bar.searchInput.setText("e")
        settle("the hits") { titles(activity) == listOf("Notes", "APK Extractor") }
        // The package name matches too.
        bar.searchInput.setText("quavilio")
        settle("the package match") { titles(activity) == listOf("APK Extractor") }
        // Nothing matches: the empty state shows instead of the list.
        bar.searchInput.setText("zzz")
        settle("the empty state") { (apps(activity).emptyView as databinding.EmptyStateBinding).root.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, list(activity).visibility)
        // The adapter holds no rows while nothing matches.
        assertEquals(0, activity.controller.appAdapter.itemCount)
        // The count in the title stays the list's own.
        assertEquals("Installed apps (2)", title(activity))
        bar.searchInput.setText("")
        // Clearing the query restores the full list in name order.
        settle("the whole list") { titles(activity) == listOf("APK Extractor", "Notes") && list(activity).visibility == View.VISIBLE }
    }

    @Test
    fun tappingRowsSelectsThemAndDeselectClears() {
        val activity = start()
        userList(activity)
        val bar = apps(activity)
        // The selection panel stays hidden while nothing is selected.
        assertEquals(View.GONE, (bar.panel as View).visibility)

        rows(activity)[0].itemView.performClick()
        rows(activity)[1].itemView.performClick()
        // Runs the posted updates for the panel and the row backgrounds.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, (bar.panel as View).visibility)
        assertEquals("Save (2)", (bar.startView as TextView).text.toString())
        assertEquals("Archive (2)", (bar.middleView as TextView).text.toString())
        assertEquals("Share (2)", (bar.endView as TextView).text.toString())
        // The selected-row background colour, looked up by its resource id.
        val selected = activity.getColor(2131034976)
        assertEquals(selected, (rows(activity)[1].itemView.background as ColorDrawable).color)

        // A second tap removes the row from the selection.
        rows(activity)[0].itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Save (1)", (bar.startView as TextView).text.toString())
        assertEquals(listOf("Notes"), activity.controller.appAdapter.selectedItems.map { it.title() })
        // The deselected row returns to a transparent background.
        assertEquals(Color.TRANSPARENT, (rows(activity)[0].itemView.background as ColorDrawable).color)

        // Deselect: the bar goes and no row stays marked.
        activity.findViewById<View>(R.id.apps_action_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, (bar.panel as View).visibility)
        assertTrue(activity.controller.appAdapter.selectedItems.isEmpty())
        assertTrue(rows(activity).all { (it.itemView.background as ColorDrawable).color == Color.TRANSPARENT })
    }

    @Test
    fun anUnknownPackageGetsNoIconAndNothingIsCached() {
        // A cache of its own, so only this test's loads can fill it.
        val cache = IconCache(1 shl 20)
        val calls = ArrayList<String>()
        // Records each callback in the order it arrives.
        val callback = object : IconCallback {
            override fun onFinished() {
                calls.add("started")
            }

            override fun onIconLoaded(drawable: Drawable?) {
                calls.add("icon " + drawable)
            }
        }
        // The arguments carry the utils, the cache, the package manager and the callback, and
        // target names the package to load.
        val task = TaskArgs(App.utils, cache, context.packageManager, callback)
        task.target = "org.example.gone"
        // run is called directly on this thread, and the callbacks are checked only after the main
        // looper idles.
        IconLoadTask(task, 0).run()
        shadowOf(Looper.getMainLooper()).idle()
        // An unknown package yields the onFinished entry and then a null icon, and nothing enters
        // the cache.
        assertEquals(listOf("started", "icon null"), calls)
        assertNull(cache.get("org.example.gone"))

        // A known package: its icon, cached for the next row.
        calls.clear()
        task.target = "org.example.notes"
        // A known package's icon is stored, and the callback receives the same drawable the cache
        // now holds.
        IconLoadTask(task, 0).run()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("started", calls[0])
        assertNotNull(cache.get("org.example.notes"))
        assertEquals("icon " + cache.get("org.example.notes"), calls[1])
    }
}
