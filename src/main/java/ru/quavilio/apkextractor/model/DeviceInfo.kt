/*
 * Collects build identifiers and two hardware feature flags once, at construction, and turns them
 * into localized "label - value" lines for display. Build fields are read straight from Build. IR
 * and NFC presence are probed through system services using the constructor's Context, which is
 * not kept. Each getter takes a Context only to resolve string resources. getFormattedText
 * stitches all of them into one block, ending with the version line that getCodename feeds.
 */
package ru.quavilio.apkextractor.model

import android.content.Context
import android.hardware.ConsumerIrManager
import android.nfc.NfcManager
import android.os.Build
import ru.quavilio.apkextractor.R
import strings.StringUtils
import java.util.Locale

class DeviceInfo(context: Context) {
    private val device = Build.DEVICE
    private val hardware = Build.HARDWARE
    private val product = Build.PRODUCT
    private val model = Build.MODEL
    private val manufacturer = Build.MANUFACTURER
    private val versionRelease = Build.VERSION.RELEASE
    private val versionSdk = Build.VERSION.SDK_INT
    /**
     * False when the service is absent or is not a ConsumerIrManager, because the safe cast yields
     * null and the elvis operator falls back to false.
     */
    private val hasIrPort = (context.getSystemService(Context.CONSUMER_IR_SERVICE) as? ConsumerIrManager)?.hasIrEmitter() ?: false
    /**
     * True only when an NFC adapter exists. A missing service and a device without an adapter both
     * give false. This records that an adapter is present, not whether NFC is switched on.
     */
    private val hasNfc = (context.getSystemService(Context.NFC_SERVICE) as? NfcManager)?.defaultAdapter != null

    /**
     * Maps the SDK level to a localized release name. Levels below 21 or above 35 get an empty
     * string, so the version line then starts with " v" and no name.
     */
    private fun getCodename(context: Context): String {
        return when (versionSdk) {
            21, 22 -> context.getString(R.string.lollipop)
            23 -> context.getString(R.string.marshmallow)
            24, 25 -> context.getString(R.string.nougat)
            26, 27 -> context.getString(R.string.oreo)
            28 -> context.getString(R.string.pie)
            29 -> context.getString(R.string.quince_tart)
            30 -> context.getString(R.string.red_velvet_cake)
            31, 32 -> context.getString(R.string.snow_cone)
            33 -> context.getString(R.string.tiramisu)
            34 -> context.getString(R.string.upside_down_cake)
            35 -> context.getString(R.string.vanilla_ice_cream)
            else -> ""
        }
    }

    fun getDevice(context: Context): String {
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.device), " - ", device)
    }

    /**
     * Lines are assembled in this order: device, hardware, product, manufacturer, IR port, NFC,
     * model, version, with "\n" passed as the separator before each after the first. Moving a pair
     * between the appendLines calls changes the displayed order.
     */
    fun getFormattedText(context: Context): String {
        val device = getDevice(context)
        val hardware = getHardware(context)
        val product = getProduct(context)
        val model = getModel(context)
        val manufacturer = getManufacturer(context)
        val version = getVersion(context)
        val irPort = getIrPort(context)
        val nfc = getNfc(context)
        val builder = StringBuilder()
        builder.append(device)
        builder.append("\n")
        builder.append(hardware)
        builder.append("\n")
        builder.append(product)
        StringUtils.appendLines(
            builder,
            "\n", manufacturer,
            "\n", irPort
        )
        StringUtils.appendLines(
            builder,
            "\n", nfc,
            "\n", model
        )
        return StringUtils.appendTo(builder, "\n", version)
    }

    fun getHardware(context: Context): String {
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.hardware), " - ", hardware)
    }

    /**
     * The yes or no string is chosen from the flag captured at construction, so a later call does
     * not probe the hardware again.
     */
    fun getIrPort(context: Context): String {
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.ir_port), " - ",
            context.getString(if(hasIrPort) R.string.yes else R.string.no)
        )
    }

    fun getManufacturer(context: Context): String {
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.manufacturer), " - ", manufacturer)
    }

    fun getModel(context: Context): String {
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.model), " - ", model)
    }

    fun getNfc(context: Context): String {
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.nfc), " - ",
            context.getString( if(hasNfc) R.string.yes else R.string.no)
        )
    }

    fun getProduct(context: Context): String {
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.product), " - ", product)
    }

    fun getVersion(context: Context): String {
        // For SDK 33 this reads as the tiramisu string, then " v" and the release string, then ",
        // Build Version SDK 33".
        val versionStr = "${getCodename(context)} v$versionRelease, Build Version SDK $versionSdk"
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.version), " - ", versionStr)
    }
}
