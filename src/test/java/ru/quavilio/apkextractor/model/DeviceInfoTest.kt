/*
 * Checks the device card model against values set through Robolectric's ShadowBuild. Each getter
 * renders one line as a label, a hyphen and a Build value, and getFormattedText joins those lines
 * with newlines in a fixed order of its own.
 */
package ru.quavilio.apkextractor.model

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

/** The device card's lines and the text a tap on the card copies. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun linesCarryTheirLabelsAndTheVersionItsCodename() {
        ShadowBuild.setDevice("husky")
        ShadowBuild.setHardware("zuma")
        ShadowBuild.setProduct("husky_beta")
        ShadowBuild.setManufacturer("Maker")
        ShadowBuild.setModel("Phone 8")
        // Release 15 is rendered with its codename, while the SDK number comes from the runner's
        // own Build.VERSION.SDK_INT, so the expected string reads it instead of a fixed number.
        ShadowBuild.setVersionRelease("15")
        val info = DeviceInfo(context)
        assertEquals("Device - husky", info.getDevice(context))
        assertEquals("Hardware - zuma", info.getHardware(context))
        assertEquals("Product - husky_beta", info.getProduct(context))
        assertEquals("Manufacturer - Maker", info.getManufacturer(context))
        assertEquals("Model - Phone 8", info.getModel(context))
        assertEquals("Version - Vanilla Ice Cream v15, Build Version SDK " + Build.VERSION.SDK_INT, info.getVersion(context))
        // The host has neither NFC nor an IR emitter.
        assertEquals("NFC - No", info.getNfc(context))
        assertEquals("IR port - No", info.getIrPort(context))
    }

    @Test
    fun copiedTextListsTheLinesInItsOwnOrder() {
        ShadowBuild.setDevice("husky")
        // Only the device is set; the other lines keep whatever the runner reports, which is
        // harmless because the expected text is built from the same getters.
        val info = DeviceInfo(context)
        // The order here puts IR port before NFC and model after both, not the order the getters
        // are checked in above.
        assertEquals(
            listOf(
                info.getDevice(context), info.getHardware(context), info.getProduct(context),
                info.getManufacturer(context), info.getIrPort(context), info.getNfc(context),
                info.getModel(context), info.getVersion(context)
            ).joinToString("\n"),
            info.getFormattedText(context)
        )
    }
}
