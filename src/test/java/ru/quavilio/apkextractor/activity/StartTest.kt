package ru.quavilio.apkextractor.activity

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.o1_2
import c3.ContentBinding
import com.google.android.material.navigation.NavigationView
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import ru.quavilio.apkextractor.App
import settings.AppSettings
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive
import u5.DonateBinding
import u5.SearchBarBinding

/** What every test here starts from: stored preferences, then the app started as the launcher does. */
internal object Launch {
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
        val editor = prefs().edit().clear()
            .putBoolean("PREF_SHOW_ONBOARDING", showIntro)
            .putInt("PREF_APP_LAUNCH_COUNTER", launches)
            .putBoolean("REMOVE_ADS", adsRemoved)
        edit(editor)
        editor.commit()
        AppSettings.instance = AppSettings()
        if (archives.isNotEmpty()) AppSettings.getInstance().saveArchives(archives)
        // The internal storage the device-info screen measures: 64 GB, 48 GB of it used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 4_000_000, 4_000_000)
        App.utils.c.executor = Executor { it.run() }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        return controller
    }

    fun idle() {
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Runs the drawer's slide to its end. The host draws no frames, so the scroll step a frame's
     * draw makes (DrawerLayout.computeScroll) is made here, frame by frame.
     */
    fun settleDrawer(activity: MainActivity) {
        val drawer = activity.binding.root as androidx.drawerlayout.widget.DrawerLayout
        for (frame in 0 until 60) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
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
            val sub = item.subMenu ?: continue
            for (j in 0 until sub.size()) if (sub.getItem(j).isChecked) out.add(sub.getItem(j).title.toString())
        }
        return out
    }

    fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
}

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstLaunchShowsTheIntro() {
        val activity = Launch.start(showIntro = true).get()
        val content = Launch.content(activity)

        assertEquals(5, activity.controller.currentScreen)
        assertTrue(((content.introSection as o1_2).b as View).isShown)
        assertTrue((content.introSection as o1_2).h_2.adapter!!.itemCount == 3)
        // The intro hides the top bar; the title set at start is the app's name.
        assertFalse(Launch.bar(activity).root.isShown)
        assertEquals("APK Extractor", Launch.title(activity))
        // The first launch is not counted.
        assertEquals(0, Launch.prefs().getInt("PREF_APP_LAUNCH_COUNTER", -1))
    }

    @Test
    fun laterLaunchShowsDeviceInfoAndCountsIt() {
        val activity = Launch.start(launches = 4).get()

        assertEquals(3, activity.controller.currentScreen)
        assertEquals("Device info", Launch.title(activity))
        assertTrue(Launch.bar(activity).root.isShown)
        assertFalse(((Launch.content(activity).introSection as o1_2).b as View).isShown)
        assertEquals(listOf("Device info"), Launch.checked(activity))
        assertEquals(5, Launch.prefs().getInt("PREF_APP_LAUNCH_COUNTER", -1))
        assertEquals(5, AppSettings.getInstance().launchCounter)
    }

    @Test
    fun tenthLaunchWithoutDonationShowsDonateScreen() {
        val activity = Launch.start(launches = 9).get()
        val donate = Launch.content(activity).donateSection as DonateBinding

        assertEquals(4, activity.controller.currentScreen)
        assertEquals("Remove ads", Launch.title(activity))
        assertTrue(donate.root.isShown)
        assertEquals(listOf("Remove ads"), Launch.checked(activity))
        assertEquals("You have not donated yet", (donate.statusText as TextView).text.toString())
        assertEquals(10, Launch.prefs().getInt("PREF_APP_LAUNCH_COUNTER", -1))
    }

    @Test
    fun tenthLaunchAfterADonationShowsDeviceInfo() {
        val activity = Launch.start(launches = 19) { it.putInt("PREF_DONATE_5_DOLLARS_COUNTER", 1) }.get()

        assertEquals(3, activity.controller.currentScreen)
        assertEquals(20, Launch.prefs().getInt("PREF_APP_LAUNCH_COUNTER", -1))
    }

    @Test
    fun eleventhLaunchShowsDeviceInfo() {
        val activity = Launch.start(launches = 10).get()

        assertEquals(3, activity.controller.currentScreen)
    }

    @Test
    fun startWithAdsPlacesTheBanner() {
        val activity = Launch.start(launches = 1, adsRemoved = false).get()

        assertEquals(3, activity.controller.currentScreen)
        assertTrue((Launch.content(activity).topContainer as android.widget.LinearLayout).childCount > 0)
    }
}
