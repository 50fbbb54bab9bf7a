/*
 * Keeps the device-info screen's sensors and one shared reader. start registers that reader for
 * every sensor in content at the UI rate, so all readings arrive in one listener. Without a
 * manager, or with an empty list, start registers nothing.
 */
package app.main

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager

import util.SensorReader

/**
 * The sensors of the device-info screen. The controller's initialize sets manager and fills
 * content with the sensors the device has; start() registers details (the reader that writes the
 * sensor card) for each of them, and resetView / onPause unregister it. MainActivity reads manager
 * as source and details as attached.
 */
class SensorMonitor(@JvmField val root: Activity, @JvmField val panel: AdPresenter) {

    @JvmField
    var manager: SensorManager? = null

    @JvmField
    val content = ArrayList<Sensor>()

    @JvmField
    val details = SensorReader(panel)

    fun start() {
        val sensorManager = manager ?: return
        for (sensor in content) {
            sensorManager.registerListener(details, sensor, SensorManager.SENSOR_DELAY_UI)
        }
    }
}
