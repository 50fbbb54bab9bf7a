/*
 * Checks each branch of back handling on a started MainActivity: the loading overlay swallows
 * back, an open drawer closes, a selection bar hides, and each screen returns to its origin or
 * closes the app. back() always settles the drawer's slide before assertions run, and go() picks
 * drawer items and idles one second of main-looper time. A start with launches = 1 skips the intro
 * and lands on screen 3.
 */
package ru.quavilio.apkextractor.activity

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import databinding.ContentBinding
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.quavilio.apkextractor.R

/** Back, in the order MainScreenController.onBackPressed takes: overlay, drawer, search, bars, screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class BackTest {

    private fun back(activity: MainActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        // Drawer slides need frame-by-frame scroll steps; without them, isDrawerOpen would read a
        // half-finished state.
        Launch.settleDrawer(activity)
    }

    private fun go(activity: MainActivity, id: Int) {
        activity.binding.navigationView.menu.performIdentifierAction(id, 0)
        // Gives the screen switch one second of main-looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun backWithTheDrawerOpenClosesIt() {
        val activity = Launch.start(launches = 1).get()
        val drawer = activity.binding.root as DrawerLayout
        // On this screen the bar's refreshButton opens the drawer.
        Launch.bar(activity).refreshButton.performClick()
        Launch.settleDrawer(activity)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))

        back(activity)

        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(3, activity.controller.currentScreen)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backIsIgnoredWhileTheLoadingOverlayIsUp() {
        val activity = Launch.start(launches = 1).get()
        activity.showLoadingPanel()

        back(activity)

        // The first back was swallowed by the overlay.
        assertFalse(activity.isFinishing)
        activity.hideLoadingPanel()
        back(activity)
        // With the overlay gone, back from home finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backHidesTheSelectionBarBeforeLeaving() {
        installApp("org.example.notes", "Notes")
        val activity = Launch.start(launches = 1).get()
        go(activity, R.id.action_archive)
        val apps = Launch.content(activity).listSection as ContentBinding
        val list = apps.recyclerView as RecyclerView
        settleUntil("the app row") { list.findViewHolderForAdapterPosition(0) != null }
        // Tapping the first row selects it, which shows the selection panel.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Launch.idle()
        assertEquals(View.VISIBLE, (apps.panel as LinearLayout).visibility)

        back(activity)

        // The first back only clears the selection; the screen stays open.
        assertEquals(View.GONE, (apps.panel as LinearLayout).visibility)
        assertTrue(activity.controller.appAdapter.selectedItems.isEmpty())
        assertFalse(activity.isFinishing)
        back(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backHidesTheArchivesBarThenReturns() {
        // One stored archive gives the archives list a row to select.
        val activity = Launch.start(launches = 1, archives = listOf(Launch.archive("Notes", "org.example.notes"))).get()
        go(activity, R.id.action_pending_files)
        val archives = Launch.content(activity).backupSection as databinding.ContentLayoutBinding
        val list = archives.listView as RecyclerView
        settleUntil("the archive row") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Launch.idle()
        assertEquals(View.VISIBLE, (archives.panel as LinearLayout).visibility)

        back(activity)
        assertEquals(View.GONE, (archives.panel as LinearLayout).visibility)
        // Back from the archives bar stays on archives (6); the next back returns to 3, where they
        // were opened from.
        assertEquals(6, activity.controller.currentScreen)
        back(activity)
        assertEquals(3, activity.controller.currentScreen)
    }

    @Test
    fun backFromEachScreen() {
        val activity = Launch.start(launches = 1).get()
        val controller = activity.controller

        // About and recommended go back to the apps list.
        go(activity, R.id.action_installed)
        back(activity)
        assertEquals(0, controller.currentScreen)

        // Archives go back where they were opened from.
        go(activity, R.id.action_installed)
        go(activity, R.id.action_pending_files)
        back(activity)
        // Archives were opened from screen 1, so back returns to 1.
        assertEquals(1, controller.currentScreen)

        // The donate screen goes back where it was opened from.
        go(activity, R.id.action_apps)
        go(activity, R.id.action_remove_ads)
        assertEquals(4, controller.currentScreen)
        back(activity)
        assertEquals(3, controller.currentScreen)

        // Home closes the app.
        back(activity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backFromTheAppsListClosesTheApp() {
        val activity = Launch.start(launches = 1).get()
        // Back from the screen action_splits opens finishes the activity.
        go(activity, R.id.action_splits)

        back(activity)

        assertTrue(activity.isFinishing)
    }
}
