/*
 * Drives the toolbar search over the app list and the archives list: opening the search row,
 * typing, the keyboard's search key, clearing, closing, back and leaving the screen. Filtering
 * runs on its own thread and the list updates by diff, so every assert that depends on the list
 * goes through settleUntil. RecreateTest uses settleUntil too. shown reads titles from the
 * controller's app adapter, leaving the app itself out.
 */
package ru.quavilio.apkextractor.activity

import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import databinding.ContentBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.quavilio.apkextractor.R

/** Waits for the list filter (its own worker thread) and the list diff to come back. */
internal fun settleUntil(what: String, condition: () -> Boolean) {
    // The 10 second deadline is wall-clock time, because the filter thread does not move with
    // looper time.
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        // Each pass runs the posted main-thread work before checking, so a result that has already
        // arrived is seen without another 20 ms wait.
        ShadowLooper.idleMainLooper()
        if (condition()) return
        // The sleep gives the worker thread real time to finish its part.
        Thread.sleep(20)
    }
    // The label names what was waited for in the failure message.
    throw AssertionError("timed out waiting for $what")
}

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    // The titles listed, leaving out the app itself (one of the installed apps too).
    private fun shown(activity: MainActivity) =
        activity.controller.appAdapter.currentList.filter { it.packageName() != activity.packageName }.map { it.title() }

    @Test
    fun searchOpensFiltersClearsAndCloses() {
        installApp("org.example.notes", "Notes")
        installApp("org.example.camera", "Camera")
        installApp("org.example.notebook", "Notebook")
        // Three user apps plus the app itself; shown drops the app, hence size 3.
        val activity = Launch.start(launches = 1).get()
        val bar = Launch.bar(activity)
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_archive, 0)
        settleUntil("the apps list") { shown(activity).size == 3 }
        val list = (Launch.content(activity).listSection as ContentBinding).recyclerView as RecyclerView

        // Open: the title row gives way to the search row, whose field gets the focus.
        bar.searchButton.performClick()
        // 300 ms of looper time lets the row switch and the focus request run.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, bar.titleLayout.visibility)
        assertEquals(View.VISIBLE, bar.searchLayout.visibility)
        assertTrue(bar.searchInput.hasFocus())

        // Type: the list follows the text.
        bar.searchInput.setText("note")
        // "note" has to match "Notes" and "Notebook", so the filter is expected to ignore case;
        // the titles are compared as a set because their order isn't checked.
        settleUntil("the filtered list") { shown(activity).toSet() == setOf("Notes", "Notebook") }
        // The recycler view is expected to be visible again once the results are back.
        settleUntil("the list shown again") { list.visibility == View.VISIBLE }
        bar.searchInput.setText("cam")
        settleUntil("the second filter") { shown(activity) == listOf("Camera") }

        // The keyboard's search key filters too.
        bar.searchInput.text.replace(0, bar.searchInput.text.length, "notes")
        bar.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settleUntil("the search action") { shown(activity) == listOf("Notes") }

        // Clear: the text goes and the whole list is back; the search row stays.
        bar.clearButton.performClick()
        settleUntil("the cleared list") { shown(activity).size == 3 }
        assertEquals("", bar.searchInput.text.toString())
        assertEquals(View.VISIBLE, bar.searchLayout.visibility)

        // Close: back to the title row.
        bar.searchInput.setText("cam")
        settleUntil("the filter before close") { shown(activity) == listOf("Camera") }
        bar.closeSearchButton.performClick()
        // Closing with "cam" still in the field brings all three apps back.
        settleUntil("the list after close") { shown(activity).size == 3 }
        assertEquals(View.VISIBLE, bar.titleLayout.visibility)
        assertEquals(View.GONE, bar.searchLayout.visibility)
        // Focus leaves the field when the row closes.
        assertFalse(bar.searchInput.hasFocus())
        assertEquals(0, activity.controller.currentScreen)
    }

    @Test
    fun backClosesTheSearchFirst() {
        installApp("org.example.notes", "Notes")
        val activity = Launch.start(launches = 1).get()
        val bar = Launch.bar(activity)
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_archive, 0)
        settleUntil("the apps list") { shown(activity).size == 1 }
        bar.searchButton.performClick()
        Launch.idle()
        // "zzz" matches nothing, so the list goes empty.
        bar.searchInput.setText("zzz")
        settleUntil("the empty result") { shown(activity).isEmpty() }

        activity.onBackPressedDispatcher.onBackPressed()
        // Back clears the filter and closes the search row instead of leaving the activity, and
        // screen 0 stays.
        settleUntil("the whole list") { shown(activity).size == 1 }

        assertEquals(View.GONE, bar.searchLayout.visibility)
        assertFalse(activity.isFinishing)
        assertEquals(0, activity.controller.currentScreen)
    }

    @Test
    fun searchFiltersTheArchives() {
        // Two archives are handed to Launch.start, and their titles are read through
        // appInfo().title().
        val activity = Launch.start(launches = 1, archives = listOf(
            Launch.archive("Notes", "org.example.notes"), Launch.archive("Camera", "org.example.camera")
        )).get()
        val adapter = activity.controller.archiveAdapter
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_pending_files, 0)
        settleUntil("the archives") { adapter.currentList.size == 2 }

        Launch.bar(activity).searchButton.performClick()
        Launch.idle()
        Launch.bar(activity).searchInput.setText("cam")
        settleUntil("the filtered archives") { adapter.currentList.map { it.appInfo().title() } == listOf("Camera") }
        Launch.bar(activity).closeSearchButton.performClick()
        settleUntil("the archives again") { adapter.currentList.size == 2 }
    }

    @Test
    fun leavingTheScreenClosesTheSearch() {
        val activity = Launch.start(launches = 1).get()
        val bar = Launch.bar(activity)
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_pending_files, 0)
        Launch.idle()
        bar.searchButton.performClick()
        Launch.idle()
        bar.searchInput.setText("x")

        // The screen changes to screen 1 while "x" is still typed.
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_installed, 0)
        Launch.idle()

        assertEquals(View.GONE, bar.searchLayout.visibility)
        // Leaving the screen clears the text as well as hiding the row.
        assertEquals("", bar.searchInput.text.toString())
    }
}
