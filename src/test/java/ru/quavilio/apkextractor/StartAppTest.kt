package ru.quavilio.apkextractor

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.quavilio.apkextractor.activity.MainActivity

/** Starts the app as the launcher does and prints what its first screen shows (the README's start command). */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun startShowsTheFirstScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = ArrayList<String>()
        collect(activity.window.decorView, texts)
        println("Started " + activity.javaClass.name + "; screen " + activity.controller.currentScreen)
        texts.forEach { println("  " + it) }
        assertTrue(texts.isNotEmpty())
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
