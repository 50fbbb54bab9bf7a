/*
 * Checks the screen card model against a fixed Robolectric display. Each ScreenInfo getter gives
 * one labelled line, and getFormattedText joins them with newlines in its own order.
 */
package ru.quavilio.apkextractor.model

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The screen card's lines on a known display: 360 x 800 dp at 480 dpi, so 1080 x 2400 px. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
class ScreenInfoTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * ScreenInfo is built from a fully set-up activity, so it measures that activity's window
     * under the configured qualifiers.
     */
    private fun info() = ScreenInfo(Robolectric.buildActivity(Activity::class.java).setup().get())

    @Test
    fun linesDescribeTheWindow() {
        val info = info()
        // Pixels come out long side first, 2400 before 1080, though the portrait window is 1080
        // wide; the dp line does the same with 800x360.
        assertEquals("Resolution - 2400x1080", info.getPixelResolution(context))
        assertEquals("Resolution in dp - 800x360dp", info.getDpResolution(context))
        // gcd(2400, 1080) = 120, so 20:9 with the long side first.
        assertEquals("Aspect ratio - 20:9", info.getAspectRatio(context))
        // 2400 / 480 = 5 and 1080 / 480 = 2.25 inches: sqrt(25 + 5.0625) = 5.48.
        assertEquals("Diagonal - 5.48\"", info.getDiagonal(context))
        // The ratio 20:9 splits the diagonal back into the window's 5 and 2.25 inches, long side first in portrait.
        assertEquals("Dimensions - 5.00x2.25", info.getScreenDimensions(context))
        // The xxhdpi qualifier sets 480 dpi, which is reported as its bucket name in upper case.
        assertEquals("Density - XXHDPI", info.getDensityBucket(context))
    }

    @Test
    fun copiedTextListsTheLinesInItsOwnOrder() {
        val info = info()
        assertEquals(
            listOf(
                info.getPixelResolution(context), info.getDpResolution(context), info.getScreenDimensions(context),
                info.getDiagonal(context), info.getAspectRatio(context), info.getDensityBucket(context)
            ).joinToString("\n"),
            info.getFormattedText(context)
        )
    }
}
