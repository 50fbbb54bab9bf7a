/*
 * Checks that AppSettings writes through to its shared preferences: values saved through one
 * instance are read by a new AppSettings. The archive list is stored under PREF_ARCHIVE_LIST as a
 * Base64 string of a Java-serialized List, so the test decodes it by hand.
 */
package settings

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    @Test
    fun storedValuesAreThereInANewInstance() {
        // App.onCreate keeps an AppSettings left by an earlier test in this JVM: start from this app's own.
        AppSettings.instance = AppSettings()
        val settings = AppSettings.getInstance()
        // With nothing stored yet, a new instance shows onboarding and keeps ads.
        assertTrue(settings.showOnboarding)
        assertFalse(settings.adsRemoved)
        settings.saveInt(11, "PREF_APP_LAUNCH_COUNTER")
        settings.saveInt(2, "PREF_DONATE_5_DOLLARS_COUNTER")
        val app = AppInfo("Notes", "org.notes", "/a.apk", "/a.apk", "1.0", 3, false, "1 MB", 1048576, "/d", "/n", 5, 34)
        // saveArchives serializes the list, so Archive and its AppInfo must be serializable and
        // equal by value for the comparison below to hold.
        settings.saveArchives(listOf(Archive("42", "abc", 7, app)))

        val again = AppSettings()
        assertEquals(11, again.launchCounter)
        assertEquals(2, again.donate5Counter)
        val stored = again.prefs.getString("PREF_ARCHIVE_LIST", "")
        // Flag 0 is Base64.DEFAULT; the decoded bytes hold one object, the whole list.
        val list = ObjectInputStream(ByteArrayInputStream(Base64.decode(stored, 0))).use { it.readObject() as List<*> }
        assertEquals(listOf(Archive("42", "abc", 7, app)), list)
    }
}
