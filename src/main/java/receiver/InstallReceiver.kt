package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.widget.TextView

import app.main.MainScreenController

import java.util.Locale

import ru.quavilio.apkextractor.widget.PieView

/**
 * The battery receiver of the device-info screen (kind 7, the only kind): registered for
 * ACTION_BATTERY_CHANGED while that screen shows, it writes the level, temperature, voltage and
 * technology into the battery card and shows the level on its pie.
 */
class InstallReceiver(private val kind: Int, private val controller: MainScreenController) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val activity = controller.activity ?: return
        if (kind != 7 || intent.action != Intent.ACTION_BATTERY_CHANGED) {
            return
        }
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // For example level 170 of scale 200 is 85 %.
        val percent = if (level < 0 || scale <= 0) 0 else level * 100 / scale
        // Temperature comes in tenths of a degree and voltage in millivolts.
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f
        val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0f
        activity.findViewById<PieView>(2131296802)?.percent = percent
        activity.findViewById<TextView>(2131297010)?.text = String.format(Locale.getDefault(), "%d %%", percent)
        activity.findViewById<TextView>(2131297014)?.text = String.format(Locale.getDefault(), "%.1f \u00b0C", temperature)
        activity.findViewById<TextView>(2131297015)?.text = String.format(Locale.getDefault(), "%.2f V", voltage)
        activity.findViewById<TextView>(2131297016)?.text = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""
    }
}
