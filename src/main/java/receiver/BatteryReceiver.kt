/*
 * Turns each battery broadcast into card texts and a rolling percent history. It pulls the
 * activity from the controller on every call, so a receiver still registered after the screen
 * closes writes nothing. when expressions map codes to string resources, and raw numbers are
 * scaled to percent, degrees and volts. Every view is looked up by id and written only if found.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.widget.TextView

import app.main.MainScreenController

import java.util.Locale

import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.widget.GraphView
import ru.quavilio.apkextractor.widget.PieView

/**
 * The battery receiver of the device-info screen (kind 7, the only kind): registered for
 * ACTION_BATTERY_CHANGED while that screen shows, it writes the level, status, health, power
 * source, temperature, voltage and technology into the battery card, shows the level on its pie
 * and adds it to the card's graph of the last HISTORY_SIZE readings.
 */
class BatteryReceiver(private val kind: Int, private val controller: MainScreenController) : BroadcastReceiver() {

    /**
     * Percent readings, oldest first, never more than HISTORY_SIZE. The list lives as long as the
     * receiver, so a new instance starts an empty graph.
     */
    private val levels = ArrayList<Int>()

    override fun onReceive(context: Context, intent: Intent) {
        val activity = controller.activity ?: return
        if (kind != 7 || intent.action != Intent.ACTION_BATTERY_CHANGED) {
            return
        }
        // A missing level (-1) or a scale of 0 or less gives 0 percent. Integer division
        // truncates, so 171 of 200 is also 85.
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // For example level 170 of scale 200 is 85 %.
        val percent = if (level < 0 || scale <= 0) 0 else level * 100 / scale
        // Temperature comes in tenths of a degree and voltage in millivolts.
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f
        // For example 253 becomes 25.3 degrees and 4123 becomes 4.123 volts, shown below as 4.12
        // V.
        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0f
        // BATTERY_STATUS_UNKNOWN and any code not listed fall to else and show status_unknown.
        val status = when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            BatteryManager.BATTERY_STATUS_CHARGING -> R.string.battery_status_charging
            BatteryManager.BATTERY_STATUS_DISCHARGING -> R.string.battery_status_discharging
            BatteryManager.BATTERY_STATUS_FULL -> R.string.battery_status_full
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> R.string.battery_status_not_charging
            else -> R.string.status_unknown
        }
        // BATTERY_HEALTH_UNKNOWN and any code not listed show status_unknown.
        val health = when (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
            BatteryManager.BATTERY_HEALTH_GOOD -> R.string.battery_health_good
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> R.string.battery_health_overheat
            BatteryManager.BATTERY_HEALTH_DEAD -> R.string.battery_health_dead
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> R.string.battery_health_over_voltage
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> R.string.battery_health_failure
            BatteryManager.BATTERY_HEALTH_COLD -> R.string.battery_health_cold
            else -> R.string.status_unknown
        }
        // 0 means the device runs on its battery.
        val plugged = when (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
            // Any value other than these five shows status_unknown.
            0 -> R.string.battery_plugged_none
            BatteryManager.BATTERY_PLUGGED_AC -> R.string.battery_plugged_ac
            BatteryManager.BATTERY_PLUGGED_USB -> R.string.battery_plugged_usb
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> R.string.battery_plugged_wireless
            BatteryManager.BATTERY_PLUGGED_DOCK -> R.string.battery_plugged_dock
            else -> R.string.status_unknown
        }
        // Each broadcast adds one reading, and the oldest goes once there are more than
        // HISTORY_SIZE: the 21st reading drops the first, leaving 20.
        levels.add(percent)
        if (levels.size > HISTORY_SIZE) {
            levels.removeAt(0)
        }
        // Views are looked up again on every broadcast, and ?. skips any the current layout lacks.
        // The graph spans 0 to 100, with labels from 100% down to 0%.
        activity.findViewById<GraphView>(2131296564)?.setData(levels, 0, 100, listOf("100%", "75%", "50%", "25%", "0%"))
        activity.findViewById<PieView>(2131296802)?.percent = percent
        // The default locale formats the numbers, and %% prints a single percent sign.
        activity.findViewById<TextView>(2131297010)?.text =
            String.format(Locale.getDefault(), "%s - %d %%", activity.getString(R.string.battery_level), percent)
        activity.findViewById<TextView>(2131297011)?.text =
            activity.getString(R.string.battery_status) + " - " + activity.getString(status)
        activity.findViewById<TextView>(2131297012)?.text =
            activity.getString(R.string.battery_health) + " - " + activity.getString(health)
        activity.findViewById<TextView>(2131297013)?.text =
            activity.getString(R.string.battery_plugged) + " - " + activity.getString(plugged)
        // %.1f rounds to one decimal place, and some locales print a comma as the decimal
        // separator.
        activity.findViewById<TextView>(2131297014)?.text =
            String.format(Locale.getDefault(), "%s - %.1f \u00b0C", activity.getString(R.string.battery_temperature), temperature)
        activity.findViewById<TextView>(2131297015)?.text =
            String.format(Locale.getDefault(), "%s - %.2f V", activity.getString(R.string.battery_voltage), voltage)
        // A missing technology extra leaves only the label and the dash.
        activity.findViewById<TextView>(2131297016)?.text =
            activity.getString(R.string.battery_technology) + " - " + (intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "")
    }

    private companion object {
        const val HISTORY_SIZE = 20
    }
}
