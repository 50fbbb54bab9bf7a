/*
 * Checks that recreating MainActivity brings back the screen number, the chosen list, the search
 * text and the way back. Each test navigates, calls recreate on the value Launch.start returned,
 * and then reads only the activity that recreate hands back.
 */
package ru.quavilio.apkextractor.activity

import android.view.View
import databinding.IntroBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.quavilio.apkextractor.R

/** A configuration change (recreate) keeps the screen, the list and the search. */
@RunWith(RobolectricTestRunner::class)
class RecreateTest {

    /**
     * Titles in the adapter's current list without the app's own entry, so the counts cover only
     * the installed test apps.
     */
    private fun shown(activity: MainActivity) =
        activity.controller.appAdapter.currentList.filter { it.packageName() != activity.packageName }.map { it.title() }

    @Test
    fun listAndSearchSurvive() {
        installApp("org.example.notes", "Notes")
        installApp("com.android.clock", "Clock", system = true)
        installApp("com.android.calendar", "Calendar", system = true)
        val launch = Launch.start(launches = 1)
        var activity = launch.get()
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_splits, 0)
        // settleUntil is needed because the list filter runs off the main thread; Clock and
        // Calendar make 2.
        settleUntil("the system apps") { shown(activity).size == 2 }
        Launch.bar(activity).searchButton.performClick()
        Launch.idle()
        Launch.bar(activity).searchInput.setText("clo")
        // "clo" matches Clock but not Calendar.
        settleUntil("the filter") { shown(activity) == listOf("Clock") }

        // The variable is replaced by the recreated activity, and the old instance is not read
        // again.
        activity = launch.recreate().get()
        // The filter is waited for again after recreating, since the list is built anew.
        settleUntil("the restored filter") { shown(activity) == listOf("Clock") }

        assertEquals(0, activity.controller.currentScreen)
        assertEquals(1, activity.controller.currentList)
        assertTrue(Launch.title(activity), Launch.title(activity).startsWith("System apps"))
        assertEquals(View.VISIBLE, Launch.bar(activity).searchLayout.visibility)
        assertEquals("clo", Launch.bar(activity).searchInput.text.toString())
        // The tick keeps the count of the whole system list, 2, not of the filtered one.
        assertEquals(listOf("System apps (2)"), Launch.checked(activity))
    }

    @Test
    fun archivesKeepTheirWayBack() {
        val launch = Launch.start(launches = 1)
        var activity = launch.get()
        // Screen 1 is visited first so back from the archives has a screen other than home to
        // return to.
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_installed, 0)
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_pending_files, 0)
        Launch.idle()

        activity = launch.recreate().get()
        Launch.idle()
        assertEquals(6, activity.controller.currentScreen)
        assertEquals("Archives", Launch.title(activity))

        activity.onBackPressedDispatcher.onBackPressed()
        Launch.idle()
        // Back returns to screen 1, the screen before the archives, so that origin survives the
        // recreate.
        assertEquals(1, activity.controller.currentScreen)
    }

    @Test
    fun donateScreenKeepsItsWayBack() {
        val launch = Launch.start(launches = 1)
        var activity = launch.get()
        Launch.bar(activity).actionsButton.performClick()
        Launch.idle()

        activity = launch.recreate().get()
        Launch.idle()
        assertEquals(4, activity.controller.currentScreen)
        assertEquals("Remove ads", Launch.title(activity))

        activity.onBackPressedDispatcher.onBackPressed()
        Launch.idle()
        // Back returns to 3, where the donate screen was opened from.
        assertEquals(3, activity.controller.currentScreen)
    }

    @Test
    fun introStaysUntilClosed() {
        val launch = Launch.start(showIntro = true)
        var activity = launch.get()

        activity = launch.recreate().get()
        Launch.idle()

        // showIntro = true starts on screen 5, and the intro is still shown after recreating.
        assertEquals(5, activity.controller.currentScreen)
        assertTrue(((Launch.content(activity).introSection as IntroBinding).root as View).isShown)
    }
}
