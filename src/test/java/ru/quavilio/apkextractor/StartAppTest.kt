/*
 * Resolves the launcher activity from the manifest, starts it with the launcher intent, and prints
 * the screen index, the top bar's title and every visible text. The settings singleton is reset
 * first, so output from earlier tests in the same JVM does not carry over. The test then asserts
 * that a fresh start opens the intro and that its first visible text is an expected string
 * resource.
 */
package ru.quavilio.apkextractor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import databinding.ContentBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import ru.quavilio.apkextractor.activity.MainActivity
import settings.AppSettings
import databinding.SearchBarBinding

/**
 * Starts the app as the launcher does and prints what its first screen shows (the README's start
 * command): the activity the manifest names for the launcher, through App.onCreate.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun startShowsTheFirstScreen() {
        val app = RuntimeEnvironment.getApplication()
        // App.onCreate has run for the application the manifest names.
        assertTrue(app is App)
        assertTrue(App.instance === app)
        // A fresh process has no settings but those just read from its (empty) preferences; the
        // settings object is static, so tests run before this one in the same JVM may have left theirs.
        AppSettings.instance = AppSettings()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Asks the package manager which activity handles the launcher intent; !! fails the test
        // if the manifest registers none.
        val component = app.packageManager.resolveActivity(launcher, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(component.name) as Class<out Activity>
        // The launcher intent is passed in, so the activity receives what a launcher tap would
        // send.
        val activity = Robolectric.buildActivity(activityClass, launcher).setup().get()
        ShadowLooper.idleMainLooper()

        val screen = (activity as MainActivity).controller.currentScreen
        // Indexed by currentScreen: 0 is installed apps, 5 is intro and 6 is archives.
        val names = arrayOf("installed apps", "about", "recommended apps", "device info", "remove ads", "intro", "archives")
        val bar = (activity.binding.main as ContentBinding).searchBar as SearchBarBinding
        val texts = ArrayList<String>()
        collect(activity.window.decorView, texts)

        println("Started " + component.name + " (the launcher activity) on screen " + screen + ", " + names[screen])
        // isShown is false when the view or any of its ancestors is hidden.
        if (bar.titleText.isShown) {
            println("Title: " + bar.titleText.text)
        } else {
            println("Title: none shown (the top bar is hidden on this screen; its title text is \"" + bar.titleText.text + "\")")
        }
        println("Texts shown:")
        texts.forEach { println("  " + it) }

        // A first start opens the intro, whose pager shows its first page.
        assertEquals(5, screen)
        assertTrue(texts.isNotEmpty())
        // The first visible text, in depth-first order, must equal this string resource.
        assertEquals(app.getString(2131886298), texts[0])
    }

    /**
     * Depth-first, parent before children. A hidden view's whole subtree is skipped, and so are
     * blank texts.
     */
    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
