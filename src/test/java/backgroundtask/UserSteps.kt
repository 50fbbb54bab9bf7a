/*
 * Test helpers that drive the app the way a user does: installing fake packages, starting and
 * restarting MainActivity, opening drawer items and finding and tapping list rows. prepare() must
 * run before anything else, because it makes background work run inline and gives the settings and
 * the FileProvider a fresh state for each test. Every step ends in idle(), which lets queued
 * main-looper work and the list filters' thread finish, so assertions see settled views. The
 * controller of the last start is kept in `running`, so that restart() can take that activity down
 * before starting again.
 */
package backgroundtask

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.MainActivity
import settings.AppSettings
import java.io.File
import java.time.Duration
import java.util.concurrent.Executor

/** What a user does with the app in these tests: installed test apps, the screens, the rows. */
object UserSteps {

    /**
     * Before each test: the app's background work runs at once on the calling thread, the settings
     * are read from this test's own preferences (the static instance outlives a test), and the
     * data partition has a size for the home screen's storage card.
     */
    fun prepare() {
        // Work handed to the background executor now runs inside the submitting call, so its
        // results are there as soon as that call returns.
        App.utils.background.executor = Executor { it.run() }
        AppSettings.instance = AppSettings()
        // 1000 blocks in all, with 400 free and 400 available, so 600 count as used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400)
        // FileProvider keeps the roots it resolved (the cache folder) for the life of the
        // process; every test has a cache folder of its own.
        val roots = FileProvider::class.java.getDeclaredField("sCache")
        // The field is private, so reflection has to open it before get(null) can read the static
        // map.
        roots.isAccessible = true
        // The clear runs while holding that same map's monitor; both get(null) calls read the one
        // static map.
        synchronized(roots.get(null)) { (roots.get(null) as HashMap<*, *>).clear() }
    }

    /** Writes an APK file for a test app into `dir` and installs the app with it as its APK. */
    fun installApp(dir: File, packageName: String, label: String, versionName: String, versionCode: Long, content: ByteArray): File {
        // The file is named after the package, and writeBytes replaces any file left there by an
        // earlier install.
        val apk = File(dir, "$packageName.apk")
        apk.writeBytes(content)
        val appInfo = ApplicationInfo()
        appInfo.packageName = packageName
        // Both source paths point at the written file, so anything that reads the app's APK path
        // gets exactly `content`.
        appInfo.sourceDir = apk.path
        appInfo.publicSourceDir = apk.path
        appInfo.nonLocalizedLabel = label
        appInfo.targetSdkVersion = 34
        // Only a path is set; no data folder is created on disk.
        appInfo.dataDir = File(dir, "$packageName-data").path
        val info = PackageInfo()
        info.packageName = packageName
        info.versionName = versionName
        info.longVersionCode = versionCode
        info.applicationInfo = appInfo
        val context = RuntimeEnvironment.getApplication()
        // From here the package manager lists the package like any installed app.
        shadowOf(context.packageManager).installPackage(info)
        return apk
    }

    /** Lets the main looper and the list filters' own thread finish what they were given. */
    fun idle() {
        // Four rounds of 300 ms of looper time (1.2 s in all). Each round is followed by 25 ms of
        // real sleep, so the filters' thread can post its results before the next round runs them.
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            Thread.sleep(25)
        }
    }

    /**
     * Null until the first start(), and then the controller of the activity that start() built
     * most recently.
     */
    private var running: ActivityController<MainActivity>? = null

    /** Starts the app as the launcher does, past the intro (closed once, as on a first launch). */
    fun start(): MainActivity {
        // setup() takes the activity through create, start and resume and makes it visible.
        running = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = running!!.get()
        idle()
        // Screen 5 is the intro, which only a first launch shows; closing it once gives every
        // caller a regular screen.
        if (activity.controller.currentScreen == 5) {
            // the intro's close button
            (activity.binding.content.pagerHolder.closeButton as View).performClick()
            idle()
        }
        return activity
    }

    /** Closes the app (the activity is destroyed) and starts it again. */
    fun restart(): MainActivity {
        // When nothing was started, the ?. chain skips the teardown.
        running?.pause()?.stop()?.destroy()
        idle()
        // The settings are read again from the stored preferences, so the new start sees what the
        // closed run saved.
        AppSettings.instance = AppSettings()
        return start()
    }

    /** Picks a drawer item as a tap on it does. */
    fun drawer(activity: MainActivity, itemId: Int) {
        // performIdentifierAction with flag 0 runs the same selection handler as a tap on the
        // item.
        activity.binding.navigationView.menu.performIdentifierAction(itemId, 0)
        idle()
    }

    /**
     * The installed apps list is opened through the drawer item action_archive.
     */
    fun openInstalledApps(activity: MainActivity) = drawer(activity, R.id.action_archive)

    /**
     * The archives list is opened through the drawer item action_pending_files.
     */
    fun openArchives(activity: MainActivity) = drawer(activity, R.id.action_pending_files)

    /** The row of `list` whose title reads `title`, scrolled to as a user scrolls to it. */
    fun row(list: RecyclerView, title: String): View {
        idle()
        // Only laid-out rows are children of the list, so every position is scrolled into view in
        // turn before the search.
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            idle()
            for (i in 0 until list.childCount) {
                val child = list.getChildAt(i)
                // The first attached child with a matching title is returned. With duplicate
                // titles, which one is returned depends on their order among the attached
                // children.
                if (child.findViewById<TextView>(R.id.title_text).text.toString() == title) return child
            }
        }
        // titles() scrolls the list back to the top before the message is built.
        throw AssertionError("no row \"$title\" in " + titles(list))
    }

    /** The titles of every row of `list`, top to bottom. */
    fun titles(list: RecyclerView): List<String> {
        idle()
        val titles = ArrayList<String>()
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            idle()
            // A position that still has no holder after the scroll is skipped, so the result can
            // be shorter than itemCount.
            val holder = list.findViewHolderForAdapterPosition(position) ?: continue
            titles.add(holder.itemView.findViewById<TextView>(R.id.title_text).text.toString())
        }
        // The list is left at the top, so a later row() or titles() starts from a known scroll
        // position.
        list.scrollToPosition(0)
        idle()
        return titles
    }

    fun click(activity: MainActivity, id: Int) {
        val view = activity.findViewById<View>(id)
        // check throws IllegalStateException naming the view's resource entry, so a hidden view is
        // never clicked by mistake.
        check(view.isShown) { activity.resources.getResourceEntryName(id) + " is not shown" }
        view.performClick()
        idle()
    }

    fun shown(activity: MainActivity, id: Int) = activity.findViewById<View>(id).isShown

    fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Taps the rows titled `titles` in the installed apps list (each tap toggles its selection). */
    fun selectApps(activity: MainActivity, vararg titles: String) {
        val list = activity.findViewById<RecyclerView>(R.id.apps_list)
        // Each row is looked up again after the previous tap. A title given twice is toggled twice
        // and ends up unselected.
        for (title in titles) row(list, title).performClick()
        idle()
    }

    /** Taps the rows titled `titles` in the archives list. */
    fun selectArchives(activity: MainActivity, vararg titles: String) {
        val list = activity.findViewById<RecyclerView>(R.id.archives_list)
        for (title in titles) row(list, title).performClick()
        idle()
    }

    /** Saves the apps titled `titles` into the archive from the installed apps list. */
    fun archive(activity: MainActivity, vararg titles: String) {
        openInstalledApps(activity)
        selectApps(activity, *titles)
        // The action button acts on the selection made just before it, so this order is required.
        click(activity, R.id.apps_action_archive)
    }

    fun archivesShown(activity: MainActivity) = titles(activity.findViewById(R.id.archives_list))
}
