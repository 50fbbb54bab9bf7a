/*
 * Sets up each activity test: writes the preferences of a user with the given history, reloads the
 * settings from them, makes background work synchronous and starts MainActivity. start() must come
 * first, because the other helpers read views from the activity it returns. idle() and
 * settleDrawer() advance the main looper, and settleDrawer also steps the drawer's slide. The rest
 * read views, drawer items, strings and preferences, or build archive values for start().
 */
package ru.quavilio.apkextractor.activity

import android.os.Environment
import databinding.ContentBinding
import com.google.android.material.navigation.NavigationView
import java.util.concurrent.Executor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import ru.quavilio.apkextractor.App
import settings.AppSettings
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive
import databinding.SearchBarBinding

/** What every test here starts from: stored preferences, then the app started as the launcher does. */
internal object Launch {
    /**
     * The default shared preferences file, named after the package; mode 0 is private.
     */
    fun prefs() = RuntimeEnvironment.getApplication().let {
        it.getSharedPreferences(it.packageName + "_preferences", 0)
    }

    /**
     * Writes the preferences a user would have after earlier launches, reloads the settings from
     * them (App.onCreate has already made them for this test's application), makes the app's
     * background work synchronous and starts MainActivity.
     */
    fun start(
        showIntro: Boolean = false,
        launches: Int = 0,
        adsRemoved: Boolean = true,
        archives: List<Archive> = emptyList(),
        edit: (android.content.SharedPreferences.Editor) -> Unit = {}
    ): ActivityController<MainActivity> {
        // Cleared first, so no key from an earlier test survives.
        val editor = prefs().edit().clear()
            .putBoolean("PREF_SHOW_ONBOARDING", showIntro)
            .putInt("PREF_APP_LAUNCH_COUNTER", launches)
            .putBoolean("REMOVE_ADS", adsRemoved)
        // `edit` runs after the defaults are set, so it can overwrite or remove them; DonateTest
        // removes REMOVE_ADS this way.
        edit(editor)
        // commit writes synchronously, so the new AppSettings reads these values.
        editor.commit()
        AppSettings.instance = AppSettings()
        // Saved after the reload, so the archives go into the instance the activity will use.
        if (archives.isNotEmpty()) AppSettings.getInstance().saveArchives(archives)
        // The internal storage the device-info screen measures: 64 GB, 48 GB of it used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 4_000_000, 4_000_000)
        // Background work now runs inside the submitting call.
        App.utils.background.executor = Executor { it.run() }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    fun idle() {
        ShadowLooper.idleMainLooper()
        // A second pass runs the tasks that the first pass posted.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Runs the drawer's slide to its end. The host draws no frames, so the scroll step a frame's
     * draw makes (DrawerLayout.computeScroll) is made here, frame by frame.
     */
    fun settleDrawer(activity: MainActivity) {
        val drawer = activity.binding.root as androidx.drawerlayout.widget.DrawerLayout
        // 60 frames of 16 ms each, about 960 ms of looper time.
        for (frame in 0 until 60) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            // The scroll step a drawn frame would make.
            drawer.computeScroll()
        }
        idle()
    }

    /** An archive of an app as the archives list keeps it. */
    fun archive(title: String, pkg: String) = Archive(
        pkg, "0123456789abcdef", 1_700_000_000_000,
        AppInfo(title, pkg, "/data/app/$pkg.apk", "/data/app/$pkg.apk", "1.0", 1, false, "2 KB", 2048,
            "/data/data/$pkg", "/data/app/lib", 1_700_000_000_000, 34)
    )

    fun content(activity: MainActivity) = activity.binding.main as ContentBinding
    fun bar(activity: MainActivity) = content(activity).searchBar as SearchBarBinding
    fun title(activity: MainActivity) = bar(activity).titleText.text.toString()
    fun nav(activity: MainActivity) = activity.binding.side as NavigationView

    /** The drawer items that are ticked, by title. */
    fun checked(activity: MainActivity): List<String> {
        val out = ArrayList<String>()
        val menu = nav(activity).menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.isChecked) out.add(item.title.toString())
            // Only one level of submenus is read; deeper submenus are not visited.
            val sub = item.subMenu ?: continue
            for (j in 0 until sub.size()) if (sub.getItem(j).isChecked) out.add(sub.getItem(j).title.toString())
        }
        return out
    }

    /**
     * Resolves a string resource against the test application.
     */
    fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
}
