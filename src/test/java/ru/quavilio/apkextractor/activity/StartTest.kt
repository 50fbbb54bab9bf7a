/*
 * Starts the app's start activity under Robolectric with different stored launch counts and checks
 * which screen opens, its title, whether the top bar shows, which menu entry is checked and what
 * launch counter is written back. Each test calls Launch.start with the number of earlier
 * launches, an intro flag, an ads flag or a block that edits the stored preferences. It then reads
 * the outcome through the other Launch helpers and AppSettings. In the asserts, screen 5 goes with
 * the shown intro, 3 with "Device info" and 4 with "Remove ads".
 */
package ru.quavilio.apkextractor.activity

import android.view.View
import android.widget.TextView
import databinding.IntroBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.AppSettings
import databinding.DonateBinding

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstLaunchShowsTheIntro() {
        // With the intro flag set, screen 5 opens and its pager holds three pages.
        val activity = Launch.start(showIntro = true).get()
        val content = Launch.content(activity)

        assertEquals(5, activity.controller.currentScreen)
        assertTrue(((content.introSection as IntroBinding).root as View).isShown)
        assertTrue((content.introSection as IntroBinding).pager.adapter!!.itemCount == 3)
        // The intro hides the top bar; the title set at start is the app's name.
        assertFalse(Launch.bar(activity).root.isShown)
        assertEquals("APK Extractor", Launch.title(activity))
        // The first launch is not counted.
        assertEquals(0, Launch.prefs().getInt("PREF_APP_LAUNCH_COUNTER", -1))
    }

    @Test
    fun laterLaunchShowsDeviceInfoAndCountsIt() {
        // Four earlier launches make the start write 5, both to the preferences and to the
        // AppSettings singleton, and open screen 3 with the bar shown.
        val activity = Launch.start(launches = 4).get()

        assertEquals(3, activity.controller.currentScreen)
        assertEquals("Device info", Launch.title(activity))
        assertTrue(Launch.bar(activity).root.isShown)
        assertFalse(((Launch.content(activity).introSection as IntroBinding).root as View).isShown)
        assertEquals(listOf("Device info"), Launch.checked(activity))
        assertEquals(5, Launch.prefs().getInt("PREF_APP_LAUNCH_COUNTER", -1))
        assertEquals(5, AppSettings.getInstance().launchCounter)
    }

    @Test
    fun tenthLaunchWithoutDonationShowsDonateScreen() {
        // Nine earlier launches make this the tenth (counter 10); with no donation stored, screen
        // 4 opens in place of device info.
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
        // The counter reaches 20, but a stored PREF_DONATE_5_DOLLARS_COUNTER of 1 keeps the start
        // on screen 3.
        val activity = Launch.start(launches = 19) { it.putInt("PREF_DONATE_5_DOLLARS_COUNTER", 1) }.get()

        assertEquals(3, activity.controller.currentScreen)
        assertEquals(20, Launch.prefs().getInt("PREF_APP_LAUNCH_COUNTER", -1))
    }

    @Test
    fun eleventhLaunchShowsDeviceInfo() {
        // The counter becomes 11, one past the tenth, so the donate screen does not open again.
        val activity = Launch.start(launches = 10).get()

        assertEquals(3, activity.controller.currentScreen)
    }

    @Test
    fun startWithAdsPlacesTheBanner() {
        // With ads kept, screen 3 still opens and the top container gets at least one child view.
        val activity = Launch.start(launches = 1, adsRemoved = false).get()

        assertEquals(3, activity.controller.currentScreen)
        assertTrue((Launch.content(activity).topContainer as android.widget.LinearLayout).childCount > 0)
    }
}
