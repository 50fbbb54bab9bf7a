/*
 * Routes each drawer item for one controller and keeps the sort dialog's pending choice. Items
 * that change the screen can be deferred: while the controller's deferNextAction is set, the item
 * posts a NavAction to the controller's handler, clears the flag and returns false, and NavAction
 * later makes the same screen call. Items that open another app, pending files, and recommended
 * while offline return false; the rest return true. onTabSelected must come before onDialogResult,
 * with one tab pick per dialog.
 */
package app.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.view.MenuItem
import android.widget.Toast

import app.ui.openStorePage
import app.ui.shareApp

import com.google.android.material.navigation.NavigationView

import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R

import settings.AppSettings

/**
 * Handles the drawer's menu items for the controller it was made for; the controller registers it
 * with the NavigationView.
 */
class AppSelectionListener(@JvmField val controller: MainScreenController) :
    NavigationView.OnNavigationItemSelectedListener {

    /** The tab last chosen in the sort dialog (0 title, 1 date, 2 size); -1 while none is. */
    private var selectedTab = -1

    /**
     * Called for each tab pick while the dialog is open; the last pick before the result wins.
     */
    fun onTabSelected(tab: Int) {
        selectedTab = tab
    }

    /**
     * The sort dialog closed: on OK (1) the chosen tab becomes the sort field of the list on screen
     * (archives on screen 6, else the apps), is saved, and that list is sorted again.
     */
    fun onDialogResult(result: Int) {
        val tab = selectedTab
        // Reset before the checks, so a cancelled or failed dialog leaves no choice behind for the
        // next one.
        selectedTab = -1
        // Only an OK with a tab picked and a live activity changes the sort. For example, result 1
        // with tab 2 while screen 6 is not showing sets appListMode to 2, saves it under
        // PREF_APP_LIST_MODE and resets the search.
        if (result != 1 || tab < 0 || controller.activity == null) {
            return
        }
        val settings = AppSettings.getInstance()
        if (controller.currentScreen == 6) {
            settings.archiveListMode = tab
            settings.saveInt(tab, "PREF_ARCHIVE_LIST_MODE")
            // Running the filter again with the adapter's own query keeps the current search while
            // the list is redone.
            controller.archiveAdapter.getFilter().filter(controller.archiveAdapter.filterQuery)
        } else {
            settings.appListMode = tab
            settings.saveInt(tab, "PREF_APP_LIST_MODE")
            // The apps are redone through resetSearch, the same call onAppsLoaded makes after a
            // scan.
            controller.resetSearch()
        }
    }

    /**
     * The result tells NavigationView whether to show the item as selected: true only for items
     * that switch screens at once, and for remove ads.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val listener = this
        val mainScreenController = listener.controller
        // With no activity, nothing happens and the drawer stays as it is.
        val activity = mainScreenController.activity ?: return false
        // The drawer closes before the item is handled, even for items that return false.
        activity.closeDrawer()
        val itemId = item.itemId

        if (itemId == R.id.action_apps) {
            // When deferNextAction is set, the action is posted by index (0 to 4), the flag is
            // cleared, and false is returned. Apps and installed skip resetSearch, while archive
            // and splits reset the search before this check.
            if (mainScreenController.deferNextAction) {
                mainScreenController.handler.post(NavAction(listener, 0))
                // The flag is cleared inside also, after the post, so only this one action is
                // deferred and the next tap runs at once.
                return false.also { mainScreenController.deferNextAction = false }
            } else {
                mainScreenController.showDeviceInfo()
            }
        } else if (itemId == R.id.action_archive) {
            // The search resets now even when the action is deferred; NavAction then only switches
            // the list.
            activity.resetSearch()
            if (mainScreenController.deferNextAction) {
                mainScreenController.handler.post(NavAction(listener, 1))
                return false.also { mainScreenController.deferNextAction = false }
            }
            // Archive shows list 0 and splits shows list 1.
            MainScreenController.setCurrentList(mainScreenController, 0)
        } else if (itemId == R.id.action_splits) {
            activity.resetSearch()
            if (mainScreenController.deferNextAction) {
                mainScreenController.handler.post(NavAction(listener, 2))
                return false.also { mainScreenController.deferNextAction = false }
            }
            MainScreenController.setCurrentList(mainScreenController, 1)
        } else if (itemId == R.id.action_installed) {
            if (mainScreenController.deferNextAction) {
                mainScreenController.handler.post(NavAction(listener, 3))
                return false.also { mainScreenController.deferNextAction = false }
            }
            mainScreenController.showAbout()
        } else if (itemId == R.id.action_source_code) {
            val currentActivity = activity
            // The link comes from a string resource and opens in whatever app handles ACTION_VIEW
            // for it.
            val openUrl = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(currentActivity.getString(R.string.action_source_code_link))
            )
            // No matching activity and a failing start both give the same toast.
            if (openUrl.resolveActivity(currentActivity.packageManager) != null) {
                try {
                    currentActivity.startActivity(openUrl)
                } catch (e: Exception) {
                    Toast.makeText(
                        currentActivity,
                        R.string.browser_is_not_found,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(currentActivity, R.string.browser_is_not_found, Toast.LENGTH_LONG)
                    .show()
            }
            // False leaves the current item marked, because this item opens no screen of its own.
            return false
        } else if (itemId == R.id.action_share) {
            val currentActivity = activity
            // Share and rate hand the work to the AppUtils helpers, which report their own
            // failures by toast.
            shareApp(currentActivity)
            return false
        } else if (itemId == R.id.action_rate) {
            val currentActivity = activity
            openStorePage(currentActivity)
            return false
        } else if (itemId == R.id.action_recommended) {
            val currentContext = activity.applicationContext
            // The safe cast makes a missing connectivity service count as offline, with the same
            // toast.
            val connectivityManager =
                currentContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

            if (connectivityManager == null) {
                Toast.makeText(
                    App.instance.applicationContext,
                    activity.applicationContext.getString(R.string.no_internet_connection),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }
            val isConnected: Boolean
            // From API 23 only the active network's transports are checked, and only cellular or
            // Wi-Fi counts. An Ethernet-only network is treated as offline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork: Network = connectivityManager.activeNetwork ?: kotlin.run {
                    Toast.makeText(
                        App.instance.applicationContext,
                        activity.applicationContext.getString(R.string.no_internet_connection),
                        Toast.LENGTH_LONG
                    ).show()
                    return false
                }
                // Capabilities can be null for a network that has just gone away; the elvis then
                // counts it as offline.
                val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                isConnected = capabilities?.let {
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                } ?: false
            } else {
                @Suppress("DEPRECATION") val activeNetwork = connectivityManager.activeNetworkInfo
                if (activeNetwork == null) {
                    Toast.makeText(
                        App.instance.applicationContext,
                        activity.applicationContext.getString(R.string.no_internet_connection),
                        Toast.LENGTH_LONG
                    ).show()
                    return false
                }
                val type = activeNetwork.type
                // Before API 23 a connected network of mobile or Wi-Fi type is needed, so a
                // connected Ethernet network is offline here too.
                isConnected = activeNetwork.isConnected &&
                        (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI)
            }
            // Every offline path shows the same toast through the application context and returns
            // false, leaving the current item marked.
            if (!isConnected) {
                Toast.makeText(
                    App.instance.applicationContext,
                    activity.applicationContext.getString(R.string.no_internet_connection),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }
            // The connection is checked first, so a deferred action is queued only while online.
            if (mainScreenController.deferNextAction) {
                mainScreenController.handler.post(NavAction(listener, 4))
                return false.also { mainScreenController.deferNextAction = false }
            }
            mainScreenController.showRecommendedApps()
        } else if (itemId == R.id.action_remove_ads) {
            // Remove-ads returns true, but pending-files returns false.
            mainScreenController.showDonateScreen(mainScreenController.currentScreen)
        } else if (itemId == R.id.action_pending_files) {
            // The current screen is passed along, as for remove ads, but the false result leaves
            // the previous item marked while the archives show.
            mainScreenController.showArchives(mainScreenController.currentScreen)
            return false
        } else {
            // Unknown ids do nothing but close the drawer.
            return false
        }

        return true
    }
}
