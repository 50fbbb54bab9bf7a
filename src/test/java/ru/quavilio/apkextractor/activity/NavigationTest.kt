/*
 * Drives MainActivity under Robolectric the way a user would, through the drawer button, drawer
 * items, toolbar buttons and home card rows. After each step it checks the screen number the
 * controller reports, the toolbar title and which drawer item is ticked. installApp and
 * installViewer add entries to Robolectric's shadow package manager before or during a test, and
 * the other test files in this package reuse them. Every drawer step goes through tap, which opens
 * the drawer, finds the item view by id, clicks it and waits for the drawer to shut, so each step
 * starts with the drawer closed.
 */
package ru.quavilio.apkextractor.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import databinding.AppsHeaderBinding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import com.google.android.material.internal.NavigationMenuItemView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import databinding.ContentLayoutBinding
import ru.quavilio.apkextractor.R

/** Installs a small app as the package manager would list it. */
internal fun installApp(pkg: String, label: String, system: Boolean = false) {
    val context = RuntimeEnvironment.getApplication()
    // The APK goes in the cache directory and gets 2048 zero bytes, so sourceDir and
    // publicSourceDir name a file that exists and is not empty.
    val apk = File(context.cacheDir, "$pkg.apk")
    apk.writeBytes(ByteArray(2048))
    val info = ApplicationInfo()
    info.packageName = pkg
    info.name = label
    // The same label is set as name and as nonLocalizedLabel; the titles the tests compare, such
    // as "Notes", are these labels.
    info.nonLocalizedLabel = label
    info.sourceDir = apk.path
    info.publicSourceDir = apk.path
    // Only system = true adds FLAG_SYSTEM, and the tests count such apps as system apps:
    // installing Clock alone this way gives "System apps (1)".
    if (system) info.flags = info.flags or ApplicationInfo.FLAG_SYSTEM
    val pi = PackageInfo()
    pi.packageName = pkg
    pi.versionName = "1.0"
    pi.longVersionCode = 1
    pi.applicationInfo = info
    // Installing the PackageInfo into the shadow package manager makes the app visible to package
    // queries for the rest of the test.
    shadowOf(context.packageManager).installPackage(pi)
}

/** Lets an app of this host handle ACTION_VIEW of the given scheme (a browser, a store). */
internal fun installViewer(scheme: String) {
    val context = RuntimeEnvironment.getApplication()
    // The viewer package is fixed and the scheme goes into the class name, so "https" and "market"
    // register two separate activities.
    val component = ComponentName("org.example.viewer", "org.example.viewer.View_$scheme")
    val pm = shadowOf(context.packageManager)
    // addActivityIfNotPresent leaves an activity already registered for this scheme as it is.
    pm.addActivityIfNotPresent(component)
    val filter = IntentFilter(Intent.ACTION_VIEW)
    // CATEGORY_DEFAULT is needed because startActivity only resolves implicit intents to
    // activities whose filters carry it. Without it no handler would be found and the app would
    // keep showing its toast.
    filter.addCategory(Intent.CATEGORY_DEFAULT)
    filter.addDataScheme(scheme)
    pm.addIntentFilterForActivity(component, filter)
}

/** Drawer and toolbar navigation, as a user taps them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class NavigationTest {

    /**
     * The binding root is the DrawerLayout; this cast throws ClassCastException if the layout root
     * is anything else.
     */
    private fun drawer(activity: MainActivity) = activity.binding.root as DrawerLayout


    /**
     * Searches the navigation view depth-first for the item view whose menu item has this id. It
     * returns null if that item is not laid out, which tap reports as "drawer item shown".
     */
    private fun findItemView(view: View, id: Int): NavigationMenuItemView? {
        if (view is NavigationMenuItemView && view.itemData?.itemId == id) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) {
            val found = findItemView(view.getChildAt(i), id)
            if (found != null) return found
        }
        return null
    }

    /** Opens the drawer with the toolbar button and taps the item, as a user does. */
    private fun tap(activity: MainActivity, id: Int) {
        // The drawer button is on every screen that has the top bar.
        assertTrue("drawer button shown", Launch.bar(activity).refreshButton.isShown)
        // settleDrawer runs after the open and again after the item click, so the drawer movement
        // has finished before isDrawerOpen is checked.
        Launch.bar(activity).refreshButton.performClick()
        Launch.settleDrawer(activity)
        assertTrue("drawer opens", drawer(activity).isDrawerOpen(GravityCompat.START))
        val itemView = findItemView(Launch.nav(activity), id)
        assertNotNull("drawer item shown", itemView)
        // Clicking the laid-out item view goes through the view's own click handling; tests that
        // aren't about the drawer call menu.performIdentifierAction instead.
        itemView!!.performClick()
        Launch.settleDrawer(activity)
        assertFalse("drawer closes", drawer(activity).isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        // Two user apps and one system app; with the app itself this makes 3 user apps and 1
        // system app.
        installApp("org.example.notes", "Notes")
        installApp("org.example.camera", "Camera")
        installApp("com.android.clock", "Clock", system = true)
        val activity = Launch.start(launches = 1).get()
        val controller = activity.controller

        // Each tap is checked against the screen number, the title and the ticked item:
        // action_installed leads to screen 1, titled About, and action_apps to screen 3, titled
        // Device info.
        tap(activity, R.id.action_installed)
        assertEquals(1, controller.currentScreen)
        assertEquals("About", Launch.title(activity))
        assertEquals(listOf("About"), Launch.checked(activity))

        tap(activity, R.id.action_apps)
        assertEquals(3, controller.currentScreen)
        assertEquals("Device info", Launch.title(activity))
        assertEquals(listOf("Device info"), Launch.checked(activity))

        // Screen 0 is the app list, and currentList picks which one: 0 for user apps, 1 for system
        // apps.
        tap(activity, R.id.action_archive)
        assertEquals(0, controller.currentScreen)
        assertEquals(0, controller.currentList)
        // The title is checked by its prefix only, and the ticked drawer entry carries the exact
        // count.
        assertTrue(Launch.title(activity), Launch.title(activity).startsWith("Installed apps ("))
        // The app itself is one of the installed user apps.
        assertEquals(listOf("Installed apps (3)"), Launch.checked(activity))

        tap(activity, R.id.action_splits)
        assertEquals(0, controller.currentScreen)
        assertEquals(1, controller.currentList)
        assertTrue(Launch.title(activity), Launch.title(activity).startsWith("System apps ("))
        // Clock is the only system app installed, hence 1.
        assertEquals(listOf("System apps (1)"), Launch.checked(activity))

        tap(activity, R.id.action_pending_files)
        assertEquals(6, controller.currentScreen)
        assertEquals("Archives", Launch.title(activity))
        // Screen 6, Archives, leaves no drawer item ticked.
        assertEquals(emptyList<String>(), Launch.checked(activity))

        tap(activity, R.id.action_remove_ads)
        assertEquals(4, controller.currentScreen)
        assertEquals("Remove ads", Launch.title(activity))
        assertEquals(listOf("Remove ads"), Launch.checked(activity))

        tap(activity, R.id.action_recommended)
        assertEquals(2, controller.currentScreen)
        assertEquals("Recommended apps", Launch.title(activity))
        assertEquals(listOf("Recommended apps"), Launch.checked(activity))
    }

    @Test
    fun drawerItemsThatLeaveTheApp() {
        val activity = Launch.start(launches = 1).get()
        val shadow = shadowOf(activity)

        // Nothing here opens web pages or the store yet: each item says so.
        tap(activity, R.id.action_source_code)
        // With no viewer registered, the source-code item toasts browser_is_not_found while the
        // rate item toasts message_cant_open: the two items use different messages.
        assertEquals(activity.getString(R.string.browser_is_not_found), ShadowToast.getTextOfLatestToast())
        tap(activity, R.id.action_rate)
        assertEquals(activity.getString(R.string.message_cant_open), ShadowToast.getTextOfLatestToast())

        // Once https and market viewers exist, the same items start ACTION_VIEW intents.
        // nextStartedActivity pops one intent per call, so each is read straight after its own
        // tap.
        installViewer("https")
        installViewer("market")
        tap(activity, R.id.action_source_code)
        val source = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, source.action)
        assertEquals(activity.getString(R.string.action_source_code_link), source.dataString)
        tap(activity, R.id.action_rate)
        assertEquals("market", shadow.nextStartedActivity.data!!.scheme)
        tap(activity, R.id.action_share)
        val share = shadow.nextStartedActivity
        // The share intent may come wrapped in a chooser, in which case the ACTION_SEND intent is
        // read from EXTRA_INTENT, so the assert holds either way.
        val shared = if (share.action == Intent.ACTION_CHOOSER) share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else share
        assertEquals(Intent.ACTION_SEND, shared.action)
        // None of them changes the screen.
        assertEquals(3, activity.controller.currentScreen)
        assertEquals(listOf("Device info"), Launch.checked(activity))
    }

    @Test
    fun recommendedAppsNeedAConnection() {
        val activity = Launch.start(launches = 1).get()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both the active network info and the default-network flag are cleared, so the connection
        // check finds no network whichever of the two it reads.
        shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).setDefaultNetworkActive(false)

        tap(activity, R.id.action_recommended)

        // The screen stays at 3 instead of moving to screen 2, and the no-connection toast is
        // shown.
        assertEquals(3, activity.controller.currentScreen)
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun headerLinkOpensTheDeveloperSite() {
        val activity = Launch.start(launches = 1).get()
        // The link sits in the navigation view's first header view, so it is clicked without
        // opening the drawer.
        val link = Launch.nav(activity).getHeaderView(0).findViewById<View>(R.id.nav_header_link)

        link.performClick()
        // With no https handler, the test only checks that some toast appeared, not its text.
        assertNotNull(ShadowToast.getTextOfLatestToast())

        installViewer("https")
        link.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https", intent.data!!.scheme)
    }

    @Test
    fun toolbarButtonsReachTheirActions() {
        val activity = Launch.start(launches = 1).get()
        val bar = Launch.bar(activity)
        val controller = activity.controller

        // On the home screen: the drawer button and the remove-ads button.
        assertTrue(bar.refreshButton.isShown)
        assertTrue(bar.actionsButton.isShown)
        assertFalse(bar.searchButton.isShown)
        assertFalse(bar.backButton.isShown)
        // Launch.idle runs the posted work so the screen change is visible to the next assert; the
        // actions button moves from screen 3 to screen 4.
        bar.actionsButton.performClick()
        Launch.idle()
        assertEquals(4, controller.currentScreen)
        // The donate screen has a back button that returns where it came from.
        assertTrue(bar.backButton.isShown)
        assertFalse(bar.actionsButton.isShown)
        bar.backButton.performClick()
        Launch.idle()
        assertEquals(3, controller.currentScreen)

        // The apps list: search, sort and remove ads; sort opens its dialog.
        tap(activity, R.id.action_archive)
        assertTrue(bar.searchButton.isShown)
        assertTrue(bar.sortButton.isShown)
        assertFalse(bar.deleteButton.isShown)
        // The sort dialog is dismissed afterwards so it isn't left showing while the test goes on.
        bar.sortButton.performClick()
        Launch.idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // The archives list adds its "more" menu.
        tap(activity, R.id.action_pending_files)
        assertTrue(bar.deleteButton.isShown)
        bar.deleteButton.performClick()
        Launch.idle()
        // The shadow application records the latest PopupWindow shown, which here is the one the
        // delete button opened.
        assertNotNull(shadowOf(activity.application).latestPopupWindow)
    }

    @Test
    fun homeCardRowsOpenTheAppLists() {
        installApp("org.example.notes", "Notes")
        installApp("com.android.clock", "Clock", system = true)
        val activity = Launch.start(launches = 1).get()
        // The home section and its header are cast to their bindings, and the counts are read from
        // the header's text views.
        val header = (Launch.content(activity).homeSection as ContentLayoutBinding).header as AppsHeaderBinding

        // The user apps are Notes and this app itself.
        assertEquals("2", header.userCountText.text.toString())
        // Clock is the one system app.
        assertEquals("1", header.systemCountText.text.toString())
        (header.systemRow as View).performClick()
        Launch.idle()
        // The system row opens screen 0 with currentList 1.
        assertEquals(0, activity.controller.currentScreen)
        assertEquals(1, activity.controller.currentList)
        assertEquals("System apps (1)", Launch.title(activity))

        // Back from a list opened off the home card finishes the activity rather than returning to
        // screen 3.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun switchingListsMovesTheTick() {
        installApp("org.example.notes", "Notes")
        installApp("com.android.clock", "Clock", system = true)
        val activity = Launch.start(launches = 1).get()
        val header = (Launch.content(activity).homeSection as ContentLayoutBinding).header as AppsHeaderBinding
        // Going to screen 1 and back to screen 3 means the home card is clicked after a drawer
        // change, not straight after launch.
        tap(activity, R.id.action_installed)
        tap(activity, R.id.action_apps)

        // The user apps from the home card, then the system apps from the drawer.
        (header.userRow as View).performClick()
        Launch.idle()
        // 2 is Notes plus the app itself.
        assertEquals(listOf("Installed apps (2)"), Launch.checked(activity))
        tap(activity, R.id.action_splits)

        // Only the system list is ticked afterwards: the tick moves rather than a second one being
        // added.
        assertEquals(1, activity.controller.currentList)
        assertEquals("System apps (1)", Launch.title(activity))
        assertEquals(listOf("System apps (1)"), Launch.checked(activity))
    }
}
