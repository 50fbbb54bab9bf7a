/*
 * On every reading it finds the activity through the presenter's controller, picks the sensor
 * card's row by sensor type and formats the values with the default locale. Accelerometer and
 * magnetic readings are also kept in two arrays. Once both have arrived, every later reading of
 * either one recomputes the compass row. Events from any other sensor type change nothing.
 */
package util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.widget.TextView

import app.main.AdPresenter

import databinding.ContentBinding

import java.util.Locale

import databinding.ContentLayoutBinding

/**
 * Writes each sensor reading into its row of the sensor card, in the formats the controller's
 * initialize starts the rows with. The compass row is worked out from the last accelerometer and
 * magnetic field readings.
 */
class SensorReader(private val callback: AdPresenter) : SensorEventListener {

    /**
     * The last x, y and z of each sensor; the flags record whether each array has been filled
     * since this reader was made.
     */
    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)
    private var hasGravity = false
    private var hasGeomagnetic = false

    override fun onSensorChanged(event: SensorEvent) {
        // Without an activity the reading is dropped. The card is looked up again on every event
        // rather than kept.
        val activity = callback.controller.activity ?: return
        val card = ((activity.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding
        val v = event.values
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                (card.manager as TextView).text = String.format(
                    Locale.getDefault(), "%s - x:%.2f y:%.2f z:%.2f m/s2", activity.getString(2131886108), v[0], v[1], v[2]
                )
                // The three values are copied rather than the array kept, so the stored reading
                // stays fixed until the next event of that type.
                System.arraycopy(v, 0, gravity, 0, 3)
                hasGravity = true
                updateCompass(activity.getString(2131886195), card)
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                (card.listView as TextView).text = String.format(
                    Locale.getDefault(), "%s - x:%.2f y:%.2f z:%.2f \u03bcT", activity.getString(2131886270), v[0], v[1], v[2]
                )
                System.arraycopy(v, 0, geomagnetic, 0, 3)
                hasGeomagnetic = true
                updateCompass(activity.getString(2131886195), card)
            }
            Sensor.TYPE_GYROSCOPE -> (card.gyroscopeText as TextView).text = String.format(
                Locale.getDefault(), "%s - x:%.2f y:%.2f z:%.2f rad/s", activity.getString(2131886234), v[0], v[1], v[2]
            )
            Sensor.TYPE_LIGHT -> (card.lightText as TextView).text =
                String.format(Locale.getDefault(), "%s - %.2f lx", activity.getString(2131886250), v[0])
            Sensor.TYPE_PRESSURE -> (card.pressureText as TextView).text =
                String.format(Locale.getDefault(), "%s - %.2f hPa", activity.getString(2131886425), v[0])
            Sensor.TYPE_AMBIENT_TEMPERATURE -> (card.temperatureText as TextView).text =
                String.format(Locale.getDefault(), "%s - %.2f \u00b0C", activity.getString(2131886481), v[0])
        }
    }

    /** Azimuth in whole degrees (0 = north) with its point of the compass, e.g. "45NE". */
    private fun updateCompass(label: String, card: ContentLayoutBinding) {
        // The compass row keeps its text until both sensors have reported at least once.
        if (!hasGravity || !hasGeomagnetic) {
            return
        }
        val rotation = FloatArray(9)
        // getRotationMatrix returns false when it cannot build a matrix from these vectors; the
        // row then keeps its last text.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return
        }
        val orientation = FloatArray(3)
        SensorManager.getOrientation(rotation, orientation)
        // The azimuth comes in radians from -π to π. Adding 360 and taking the remainder maps it
        // into 0 to under 360, so -90 becomes 270; toInt truncates, so 359.7 becomes 359.
        val degrees = ((Math.toDegrees(orientation[0].toDouble()) + 360.0) % 360.0).toInt()
        val points = arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")
        // Adding 22 rounds to the nearest 45 degree sector: 67 gives 89/45 = 1, NE, and 68 gives
        // 90/45 = 2, E. The % 8 wraps 338 to 359 back to N.
        val point = points[((degrees + 22) / 45) % 8]
        (card.container as TextView).text = String.format(Locale.getDefault(), "%s - %d%s", label, degrees, point)
    }

    /** The rows show the values only, so a change of accuracy needs no redraw. */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
}
