/*
 * Drives the device-info home screen of MainActivity under Robolectric on a repeat launch, with
 * internal storage, RAM, extra volumes, battery broadcasts and sensors all supplied through
 * shadows. Each test seeds those shadows first and then calls start(), which builds and resumes
 * the activity, runs the main looper for a second and requires screen 3 to be current. Only after
 * that are views read, through text, volumeCards and drawable. Background work runs inline on the
 * calling thread, so anything the activity queues has finished before the looper idles. The
 * refresh tests advance the looper clock to show that the periodic update follows the activity's
 * pause and resume and stops when another screen opens.
 */
package app.info

import android.app.ActivityManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.io.File
import java.time.Duration
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StorageVolumeBuilder
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.MainActivity
import ru.quavilio.apkextractor.widget.GraphView
import ru.quavilio.apkextractor.widget.PieView
import settings.AppSettings

/** Screen 3, the device-info home a second launch opens, with the storage, RAM, battery and sensors the test gives. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    /**
     * Fake storage, memory, clipboard and sensors are set up through system services taken from
     * this application context.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Set only by start() and kept so the refresh tests can pause and resume the same activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    /**
     * Runs before every test, so each test starts as a repeat launch with known storage and
     * memory, which individual tests may then override.
     */
    @Before
    fun secondLaunch() {
        // The intro was finished on an earlier launch.
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("PREF_SHOW_ONBOARDING", false).commit()
        // The settings object is rebuilt after the commit so that it reads the preference written
        // just above.
        AppSettings.instance = AppSettings()
        // Every background task runs at once on the calling thread, so work the activity queues is
        // done before the looper is idled.
        App.utils.background.executor = Executor { it.run() }
        // Internal storage: 1000 blocks of 4096 bytes, 250 available, so 75 % is used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250)
        // 8 GiB in total with 2 GiB free gives the 6 GB used and the 75 % that the RAM card test
        // expects.
        setMemory(total = 8L shl 30, available = 2L shl 30)
    }

    /**
     * Gives the activity manager shadow a new MemoryInfo. A later call replaces it, which the
     * refresh tests use to change the reading between refreshes.
     */
    private fun setMemory(total: Long, available: Long) {
        val info = ActivityManager.MemoryInfo()
        info.totalMem = total
        info.availMem = available
        shadowOf(context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(info)
    }

    /**
     * Creates a directory under the cache dir and registers StatFs figures for it, with free and
     * available blocks both set to available. It then adds a storage volume at that directory so
     * the screen can find and measure it. For example, 2000 blocks with 1500 available leaves 500
     * used, which is 25 %.
     */
    private fun addVolume(name: String, blocks: Int, available: Int, removable: Boolean, state: String): File {
        val dir = File(context.cacheDir, name)
        dir.mkdirs()
        ShadowStatFs.registerStats(dir, blocks, available, available)
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        shadowOf(storageManager).addStorageVolume(
            StorageVolumeBuilder(name, dir, name, UserHandle.getUserHandleForUid(0), state).setIsRemovable(removable).build()
        )
        return dir
    }

    /**
     * Builds an ACTION_BATTERY_CHANGED intent with the given level and scale and fixed values for
     * the other extras. The card shows 170 of 200 as 85 %. The temperature 312 is in tenths of a
     * degree and shows as 31.2 °C. The voltage 4123 is in millivolts and shows as 4.12 V.
     */
    private fun batteryBroadcast(level: Int, scale: Int): Intent {
        val battery = Intent(Intent.ACTION_BATTERY_CHANGED)
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level)
        battery.putExtra(BatteryManager.EXTRA_SCALE, scale)
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        battery.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
        battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
        battery.putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
        battery.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
        return battery
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever falls due, so delayed
     * posts such as the periodic refresh fire; the default is one second.
     */
    private fun idle(millis: Long = 1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * Builds the activity through create, start and resume and lets posted work run. It fails
     * unless the controller ends on screen 3, the home screen that a repeat launch opens.
     */
    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idle()
        assertEquals(3, activity.controller.currentScreen)
        return activity
    }

    private fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /**
     * Only children tagged STORAGE are counted, so the fixed cards in the same container, such as
     * the RAM card, are left out.
     */
    private fun volumeCards(): List<View> {
        val container = activity.findViewById<ViewGroup>(R.id.storage_container)
        return (0 until container.childCount).map { container.getChildAt(it) }.filter { it.tag == "STORAGE" }
    }

    /**
     * Loads a drawable resource so its intrinsic width can be compared with a view's background; a
     * missing resource throws here.
     */
    private fun drawable(id: Int) = ContextCompat.getDrawable(context, id)!!

    @Test
    fun internalStorageCardShowsUsedShareOfKnownSizes() {
        start()
        // 1000 blocks of 4096 bytes = 3.91 MB, 750 of them used = 2.93 MB.
        assertEquals("Total - 3.91 MB", text(R.id.storage_total_text))
        assertEquals("Used - 2.93 MB", text(R.id.storage_used_text))
        assertEquals("2.93 MB", text(R.id.storage_bubble_text))
        assertEquals(75, activity.findViewById<LinearProgressIndicator>(R.id.storage_progress).progress)
        // 75 % is in the top band of the storage colours; the colour animation ends there.
        val high = ContextCompat.getColor(context, R.color.storage_level_high)
        // indicatorColor is an array, and its first entry is the colour of a single-colour bar.
        assertEquals(high, activity.findViewById<LinearProgressIndicator>(R.id.storage_progress).indicatorColor[0])
        assertEquals(high, (activity.findViewById<View>(R.id.storage_color).background as ColorDrawable).color)
        // Above 15 % the bubble gets the big background.
        assertEquals(
            drawable(R.drawable.top_card_big).intrinsicWidth,
            activity.findViewById<View>(R.id.storage_bubble_text).background.intrinsicWidth
        )
    }

    @Test
    fun lowUsageGetsTheSmallBubbleAndTheLowColour() {
        // 100 of 1000 blocks used: 10 %.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 900, 900)
        start()
        assertEquals(10, activity.findViewById<LinearProgressIndicator>(R.id.storage_progress).progress)
        assertEquals(
            ContextCompat.getColor(context, R.color.storage_level_low),
            activity.findViewById<LinearProgressIndicator>(R.id.storage_progress).indicatorColor[0]
        )
        // At 10 % the bubble gets the small background. Comparing intrinsic widths tells the two
        // backgrounds apart without depending on drawable identity.
        assertEquals(
            drawable(R.drawable.top_card_small).intrinsicWidth,
            activity.findViewById<View>(R.id.storage_bubble_text).background.intrinsicWidth
        )
    }

    @Test
    fun anotherMountedVolumeGetsItsOwnCardAboveTheRamCard() {
        // A mounted, removable volume of 2000 blocks with 1500 free, which the screen should list.
        val dir = addVolume("sdcard", 2000, 1500, removable = true, state = Environment.MEDIA_MOUNTED)
        start()
        val cards = volumeCards()
        assertEquals(1, cards.size)
        val card = cards[0]
        val container = activity.findViewById<ViewGroup>(R.id.storage_container)
        // The volume card must sit directly before the RAM card inside the storage container.
        assertEquals(container.indexOfChild(activity.findViewById(R.id.card_ram)) - 1, container.indexOfChild(card))
        fun cardText(id: Int) = card.findViewById<TextView>(id).text.toString()
        // The first extra volume is numbered 1.
        assertEquals("Storage 1", cardText(R.id.item_storage_title_text))
        assertEquals("Path - " + dir.absolutePath, cardText(R.id.item_storage_path_text))
        // 2000 blocks of 4096 bytes is 8,192,000 bytes, shown as 7.81 MB. The 500 used blocks are
        // 2,048,000 bytes, shown as 1.95 MB.
        assertEquals("Total - 7.81 MB", cardText(R.id.item_storage_total_text))
        assertEquals("Used - 1.95 MB", cardText(R.id.item_storage_used_text))
        // On a volume card the size text is the total, unlike the internal card's bubble, which
        // shows the used amount.
        assertEquals("7.81 MB", cardText(R.id.item_storage_size_text))
        assertEquals("Status - Mounted", cardText(R.id.item_storage_status_text))
        assertEquals("Removable - Yes", cardText(R.id.item_storage_removable_text))
        // 500 of 2000 blocks used: the bar moves to 25 % and takes the low colour.
        val bar = card.findViewById<LinearProgressIndicator>(R.id.item_storage_progress)
        assertEquals(25, bar.progress)
        assertEquals(ContextCompat.getColor(context, R.color.storage_level_low), bar.indicatorColor[0])
    }

    @Test
    fun unmountedAndInternalVolumesGetNoCard() {
        // An unmounted volume is skipped whatever its size.
        addVolume("unmounted", 2000, 1500, removable = true, state = Environment.MEDIA_UNMOUNTED)
        // Not removable and as large as the data directory: the internal storage the top card shows.
        addVolume("emulated", 1000, 250, removable = false, state = Environment.MEDIA_MOUNTED)
        start()
        assertEquals(0, volumeCards().size)
    }

    @Test
    fun aSecondVisitDoesNotRepeatTheVolumeCards() {
        addVolume("sdcard", 2000, 1500, removable = true, state = Environment.MEDIA_MOUNTED)
        start()
        // Leaves home for the installed list and comes back through the apps item. The rebuilt
        // home screen must not add the volume card a second time.
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_installed, 0)
        idle()
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_apps, 0)
        idle()
        assertEquals(3, activity.controller.currentScreen)
        assertEquals(1, volumeCards().size)
    }

    @Test
    fun everyCardGetsItsPicture() {
        addVolume("sdcard", 2000, 1500, removable = true, state = Environment.MEDIA_MOUNTED)
        start()
        for (id in listOf(
            R.id.apps_card_image, R.id.storage_icon, R.id.ram_icon, R.id.battery_icon, R.id.device_icon,
            R.id.screen_icon, R.id.sensors_icon
        )) {
            // The view's resource entry name is the failure message, so a missing picture names
            // its view.
            assertNotNull(context.resources.getResourceEntryName(id), activity.findViewById<ImageView>(id).drawable)
        }
        assertNotNull(volumeCards()[0].findViewById<ImageView>(R.id.item_storage_icon).drawable)
    }

    @Test
    fun ramCardShowsTheMemoryInUse() {
        start()
        assertEquals("Total - 8 GB", text(R.id.ram_total_text))
        assertEquals("Used - 6 GB", text(R.id.ram_used_text))
        assertEquals("6 GB", text(R.id.ram_bubble_text))
        // 75 % selects the high RAM colour, just as 75 % storage selects the high storage colour.
        assertEquals(75, activity.findViewById<LinearProgressIndicator>(R.id.ram_progress).progress)
        assertEquals(
            ContextCompat.getColor(context, R.color.ram_level_high),
            activity.findViewById<LinearProgressIndicator>(R.id.ram_progress).indicatorColor[0]
        )
    }

    @Test
    fun batteryCardShowsTheStickyBroadcast() {
        // Because the broadcast is sticky, the receiver the screen registers gets this intent as
        // soon as it registers.
        context.sendStickyBroadcast(batteryBroadcast(170, 200))
        start()
        assertEquals("Level - 85 %", text(R.id.battery_level_text))
        assertEquals("Status - Charging", text(R.id.battery_status_text))
        assertEquals("Health - Good", text(R.id.battery_health_text))
        assertEquals("Power source - USB", text(R.id.battery_plugged_text))
        assertEquals("Temperature - 31.2 °C", text(R.id.battery_temperature_text))
        assertEquals("Voltage - 4.12 V", text(R.id.battery_voltage_text))
        assertEquals("Technology - Li-ion", text(R.id.battery_technology_text))
        assertEquals(85, activity.findViewById<PieView>(R.id.battery_pie).percent)
        val graph = activity.findViewById<GraphView>(R.id.battery_graph)
        // The graph's newest value is the current level.
        assertEquals(85, graph.values.last())
        // The axis labels run from 100 % down to 0 % in quarter steps.
        assertEquals(listOf("100%", "75%", "50%", "25%", "0%"), graph.points.map { it.label })
        // A later change of level reaches the card while it shows.
        context.sendStickyBroadcast(batteryBroadcast(40, 100))
        // The second broadcast reaches the registered receiver once the looper runs.
        idle()
        assertEquals("Level - 40 %", text(R.id.battery_level_text))
        assertEquals(40, graph.values.last())
    }

    @Test
    fun batteryGraphIsDrawnOverItsBackground() {
        context.sendStickyBroadcast(batteryBroadcast(170, 200))
        start()
        val graph = activity.findViewById<GraphView>(R.id.battery_graph)
        // An opaque colour that can be recognised among the paints the view draws with.
        val background = 0xFF123456.toInt()
        graph.setBackgroundColor(background)
        // Gives the view a size so that draw has an area to fill.
        graph.layout(0, 0, 400, 200)
        val drawn = ArrayList<String>()
        // This recording canvas counts a rectangle drawn in the background colour as the
        // background, since ColorDrawable paints its bounds with drawRect, and counts any path as
        // the graph. The order of the recorded list proves the background is drawn first.
        graph.draw(object : Canvas() {
            override fun drawRect(r: Rect, paint: Paint) { if (paint.color == background) drawn.add("background") }
            override fun drawPath(path: Path, paint: Paint) { drawn.add("graph") }
        })
        assertEquals(listOf("background", "graph"), drawn)
    }

    @Test
    fun sensorRowShowsTheSensorsReadings() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Adding a light sensor before start makes the sensor card show, with only its light row
        // visible.
        val light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT)
        shadowOf(sensorManager).addSensor(light)
        start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.card_sensors).visibility)
        assertTrue(activity.findViewById<View>(R.id.light_text).isShown)
        assertFalse(activity.findViewById<View>(R.id.accelerometer_text).isShown)
        // Before any event the reading is zero, shown with two decimals.
        assertEquals("Light - 0.00 lx", text(R.id.light_text))
        // Events are sent through the activity's sensor manager, the one the screen's listener is
        // registered on.
        val activitySensors = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(activitySensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(light).setValues(floatArrayOf(12.5f)).build()
        )
        assertEquals("Light - 12.50 lx", text(R.id.light_text))
    }

    @Test
    fun noSensorKeepsTheSensorCardHidden() {
        start()
        // With no sensors added, the whole card is gone, not just its rows.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.card_sensors).visibility)
    }

    @Test
    fun tappingTheDeviceAndScreenCardsCopiesTheirText() {
        start()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Tapping the device card copies the formatted device text, whose first two lines are the
        // device and hardware rows shown on screen.
        activity.findViewById<View>(R.id.card_device).performClick()
        val deviceText = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertEquals(activity.controller.deviceInfo.getFormattedText(context), deviceText)
        assertTrue(deviceText.startsWith(text(R.id.device_text) + "\n" + text(R.id.hardware_text)))
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast())
        // The screen card copies through its own copy button rather than through a tap on the
        // card.
        activity.findViewById<View>(R.id.button_copy_screen).performClick()
        val screenText = clipboard.primaryClip!!.getItemAt(0).text.toString()
        assertEquals(activity.controller.screenInfo.getFormattedText(context), screenText)
        assertTrue(screenText.startsWith(text(R.id.screen_pixel_text) + "\n" + text(R.id.screen_dp_text)))
    }

    @Test
    fun refreshRunsWhileTheScreenShowsAndStopsOnPause() {
        start()
        assertEquals("Used - 6 GB", text(R.id.ram_used_text))
        setMemory(total = 8L shl 30, available = 4L shl 30)
        // Three seconds with the screen resumed are enough for a refresh to pick up the 4 GB now
        // in use.
        idle(3000)
        assertEquals("Used - 4 GB", text(R.id.ram_used_text))

        // Pausing must remove the pending refresh from the handler.
        controller.pause()
        assertFalse(activity.controller.handler.hasCallbacks(activity.controller.refreshRunnable))
        setMemory(total = 8L shl 30, available = 1L shl 30)
        idle(5000)
        // With 1 GiB free the card would show 7 GB. It still says 4 GB, so nothing ran during the
        // five seconds.
        assertEquals("Used - 4 GB", text(R.id.ram_used_text))
        // The battery receiver is off too.
        context.sendStickyBroadcast(batteryBroadcast(10, 100))
        idle()
        // The only check is that the level is not 10 %.
        assertFalse(text(R.id.battery_level_text) == "Level - 10 %")

        // Resuming refreshes at once: 7 GB and the sticky 10 % level appear after one looper pass,
        // and the next refresh is queued again.
        controller.resume()
        idle()
        assertEquals("Used - 7 GB", text(R.id.ram_used_text))
        assertEquals("Level - 10 %", text(R.id.battery_level_text))
        assertTrue(activity.controller.handler.hasCallbacks(activity.controller.refreshRunnable))
    }

    @Test
    fun refreshStopsWhenAnotherScreenOpens() {
        start()
        // Opening the installed list leaves screen 3, and that must cancel the pending refresh.
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_installed, 0)
        idle()
        assertFalse(activity.controller.handler.hasCallbacks(activity.controller.refreshRunnable))
        // Leaving the screen resets the RAM card; no later refresh writes into it.
        val shown = text(R.id.ram_used_text)
        setMemory(total = 8L shl 30, available = 4L shl 30)
        idle(5000)
        // Whatever the card held after leaving stays, even after memory changes and five seconds
        // pass.
        assertEquals(shown, text(R.id.ram_used_text))
    }
}
