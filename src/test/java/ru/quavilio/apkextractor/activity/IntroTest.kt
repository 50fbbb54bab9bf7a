/*
 * Tests the intro pager started with the stored onboarding flag on. The page buttons move the
 * pager and keep the buttons and dots selected to match the page. Closing the intro, by its button
 * or by back, goes to the donate screen, detaches the pager and writes the flag off, so a later
 * launch skips the intro and counts the launch.
 */
package ru.quavilio.apkextractor.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import databinding.IntroBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import settings.AppSettings

/**
 * Each test calls Launch.start(showIntro = true), so the activity starts on the intro's first
 * page.
 */
@RunWith(RobolectricTestRunner::class)
class IntroTest {

    private fun intro(activity: MainActivity) = Launch.content(activity).introSection as IntroBinding

    @Test
    fun pageButtonsMoveThePagerAndMarkThePage() {
        val activity = Launch.start(showIntro = true).get()
        val intro = intro(activity)
        val pager = intro.pager

        assertEquals(0, pager.currentItem)
        (intro.secondButton as ImageView).performClick()
        Launch.idle()
        assertEquals(1, pager.currentItem)
        (intro.thirdButton as ImageView).performClick()
        Launch.idle()
        assertEquals(2, pager.currentItem)
        // The page buttons and the dots follow the page shown.
        assertTrue((intro.thirdButton as ImageView).isSelected)
        assertFalse((intro.firstButton as ImageView).isSelected)
        assertTrue((intro.indicator as LinearLayout).getChildAt(2).isSelected)
        assertFalse((intro.indicator as LinearLayout).getChildAt(0).isSelected)
        (intro.firstButton as ImageView).performClick()
        Launch.idle()
        assertEquals(0, pager.currentItem)
        assertTrue((intro.firstButton as ImageView).isSelected)
        assertTrue((intro.indicator as LinearLayout).getChildAt(0).isSelected)
    }

    @Test
    fun closeFinishesTheIntroForGood() {
        val launch = Launch.start(showIntro = true)
        val activity = launch.get()
        val intro = intro(activity)

        (intro.closeButton as ImageView).performClick()
        Launch.idle()

        // The intro is left for the donate screen, and is not shown again.
        assertEquals(4, activity.controller.currentScreen)
        assertFalse((intro.root as View).isShown)
        // Closing the intro detaches the pager's adapter.
        assertNull(intro.pager.adapter)
        assertFalse(Launch.prefs().getBoolean("PREF_SHOW_ONBOARDING", true))
        assertFalse(AppSettings.getInstance().showOnboarding)

        // Back from there goes on to the device-info home.
        activity.onBackPressedDispatcher.onBackPressed()
        Launch.idle()
        assertEquals(3, activity.controller.currentScreen)
        assertEquals("Device info", Launch.title(activity))

        // The next launch starts on the home screen and is counted.
        launch.pause().stop().destroy()
        AppSettings.instance = AppSettings()
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Launch.idle()
        assertEquals(3, next.controller.currentScreen)
        // Launch.start stored 0 launches, and this launch raised the counter to 1.
        assertEquals(1, Launch.prefs().getInt("PREF_APP_LAUNCH_COUNTER", -1))
    }

    @Test
    fun backOnTheIntroFinishesItToo() {
        val activity = Launch.start(showIntro = true).get()

        // Back on the intro ends it the way the close button does, so the activity stays open.
        activity.onBackPressedDispatcher.onBackPressed()
        Launch.idle()

        assertEquals(4, activity.controller.currentScreen)
        assertFalse(Launch.prefs().getBoolean("PREF_SHOW_ONBOARDING", true))
        // The activity stays open; only the intro ends.
        assertFalse(activity.isFinishing)
    }
}
