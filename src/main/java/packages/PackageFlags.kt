/*
 * Wraps fixed flag values in the typed objects that the API 33 PackageManager calls take. Each
 * call builds a new object with the same value, so callers can call these as often as they need.
 */
package packages

import android.content.pm.PackageManager

/**
 * The PackageManager flags of the installed-apps scan in the API 33 form; they ask for the same
 * data as the int flags older versions pass (GET_META_DATA for applications, none for packages).
 * Call only on API 33 and later, where these flag classes exist.
 */
object PackageFlags {

    @JvmStatic
    fun applicationFlags(): PackageManager.ApplicationInfoFlags =
        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())

    /**
     * 0 asks for no optional package data.
     */
    @JvmStatic
    fun packageInfoFlags(): PackageManager.PackageInfoFlags =
        PackageManager.PackageInfoFlags.of(0L)
}
