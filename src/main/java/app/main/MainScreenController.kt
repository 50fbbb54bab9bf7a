/*
 * Runs the main screen of a MainActivity. It tracks which of seven screens is showing and which
 * app list is chosen, switches section visibility when moving between screens, and handles the
 * back key. The constructor loads the saved archive list and builds the icon cache, the adapters
 * and the colour tables. initialize must run next, once an activity is attached: it starts the app
 * scan, creates adGate and purchaseHelper, connects the lists and restores or picks the first
 * screen. Most methods return early when activity is null and use activity!! after that check.
 */
package app.main

import app.list.AppListAdapter
import app.list.ArchiveListAdapter
import adapter.OnboardingAdapter

import adflow.AdDelayedLoader

import android.animation.ValueAnimator
import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.NinePatchDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import databinding.AppsHeaderBinding
import databinding.IntroBinding
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import backgroundtask.AppSortTask
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import billing.BillingClientHolder
import billing.ProductIdFilter

import com.android.billingclient.api.ProductDetailsParamsBuilder

import cache.IconCache

import androidx.core.content.ContextCompat
import com.android.billingclient.api.ProductDetailsParamsCheck
import com.android.billingclient.api.ProductDetailsParams
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SubscriptionOfferDetails
import com.android.billingclient.api.ProductDetails
import args.ShareAppsArgs
import args.AppScanArgs
import args.ShareArchivesArgs
import com.google.android.gms.internal.play_billing.ImmutableListCopy
import executors.AppExecutors
import com.google.android.material.navigation.NavigationView

import compat.IndexedRunnable

import databinding.ContentBinding
import databinding.DrawerBinding

import java.io.ByteArrayInputStream
import java.io.File
import java.io.ObjectInputStream
import java.util.Locale

import databinding.ContentLayoutBinding
import databinding.LoadingOverlayBinding

import com.android.billingclient.api.SubscriptionUpdateParams

import args.ArchiveTaskArgs
import args.TaskArgs
import receiver.BatteryReceiver

import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.activity.MainActivity
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive
import ru.quavilio.apkextractor.model.DeviceInfo
import ru.quavilio.apkextractor.model.ScreenInfo
import ru.quavilio.apkextractor.widget.InfoPanel

import settings.AppSettings

import app.info.StorageInfoUpdater

import app.ui.TaskRunnable

import strings.StringUtils
import app.ui.dpToPx
import app.ui.getArchiveFile
import app.ui.FileSizes
import util.SensorReader

import databinding.InfoCardBinding
import databinding.DonateBinding
import databinding.SearchBarBinding

/**
 * mainActivity is used only during construction, for system services, colours and the device and
 * screen models. The activity field starts null and is not assigned in this class, so the owner
 * must set it before any UI method does anything.
 */
class MainScreenController(mainActivity: MainActivity) {

    @JvmField
    var spinAnimator: ValueAnimator? = null

    /**
     * Every UI method checks this first and returns when it is null, so a controller without an
     * activity ignores calls. Code after that check relies on it staying set and uses activity!!.
     */
    @JvmField
    var activity: MainActivity? = null

    /**
     * Holds the newest sort job. resetSearch clears the old job's callback before replacing it, so
     * only the latest job keeps a LoaderCallback that points back here.
     */
    @JvmField
    var sortTask: AppSortTask? = null

    /**
     * Holds the scan job started by initialize. Its callback is cleared before a new scan replaces
     * it.
     */
    @JvmField
    var appScanTask: AppScanArgs? = null

    @JvmField
    var exportTask: TaskArgs? = null

    @JvmField
    var archiveTask: ArchiveTaskArgs? = null

    @JvmField
    var shareAppsTask: ShareAppsArgs? = null

    @JvmField
    var shareArchivesTask: ShareArchivesArgs? = null

    /**
     * Created in initialize. removeAds, selectList and onBackPressed use it with !!, so initialize
     * must have run before any of them.
     */
    @JvmField
    var adGate: AdDelayedLoader? = null

    /**
     * The full scanned app list. Within this class it is only read: resetSearch copies it into
     * each sort job, and updateAppCounters counts system and user apps from it.
     */
    @JvmField
    val appInfos = ArrayList<AppInfo>()

    /**
     * 0 selects the first list, which uses the interOpenInstalled flag and the first title in
     * updateTitle. Any other value selects the second flag and title.
     */
    @JvmField
    var currentList: Int = 0

    /**
     * Screen codes: 0 showAppsList, 1 showAbout, 2 showRecommendedApps, 3 showDeviceInfo, 4
     * showDonateScreen, 5 showIntro, 6 showArchives. onBackPressed and
     * restorePendingScreen branch on these values.
     */
    @JvmField
    var currentScreen: Int = 0

    /**
     * The screen to return to after the donate screen. showDonateScreen stores its argument here,
     * and restorePendingScreen reads it and then sets it to 0. The initial value 3 is the device
     * info screen.
     */
    @JvmField
    var pendingScreen: Int = 3

    /**
     * The screen that opened the archives. Back from screen 6 returns there: 1 goes to about, 2 to
     * recommended, 3 to device info, and any other value to the app list.
     */
    @JvmField
    var archiveFrom: Int = 3

    /**
     * Created in initialize. purchase and showDonateScreen use it with !!.
     */
    @JvmField
    var purchaseHelper: BillingClientHolder? = null

    /**
     * Runs on the main looper. resetView removes any pending run of refreshRunnable from it.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    val pendingViews = ArrayList<Any?>()

    /**
     * When true for a list, selectList switches to that list directly instead of going through
     * runAfterAd. It is restored from the saved bundle.
     */
    @JvmField
    var interOpenInstalled = false

    /**
     * Same role as interOpenInstalled, for any list index other than 0.
     */
    @JvmField
    var interOpenSystem = false

    /**
     * finishOnboarding sets this just before it opens the donate screen. Back from donate then
     * goes through adGate.runAfterAd with TaskRunnable(28) instead of restorePendingScreen, and
     * onBackPressed clears the flag afterwards.
     */
    @JvmField
    var showOnboarding = false

    @JvmField
    var tapCount = 0

    /**
     * Keys 0 to 3 are filled in init. resetView reads only key 0, for the top card.
     */
    @JvmField
    val storageColors = HashMap<Int, Int>()

    /**
     * Keys 0 to 3 are filled in init. resetView reads only key 0, for the bottom card.
     */
    @JvmField
    val ramColors = HashMap<Int, Int>()

    /**
     * resetView cancels it on handler whenever a screen other than device info is shown.
     */
    @JvmField
    val refreshRunnable = RamRefresher(this)

    /**
     * initialize installs this instance as the navigation drawer listener. appAdapter gets its
     * own, separate AppSelectionListener.
     */
    @JvmField
    val queryListener = AppSelectionListener(this)

    /**
     * One cache is shared by both list adapters. Its byte size is set in init from the heap class.
     */
    @JvmField
    val iconCache: IconCache

    /**
     * initialize fills its sensor list and its manager. resetView unregisters its listener.
     */
    @JvmField
    val sensorMonitor: SensorMonitor

    @JvmField
    val appAdapter: AppListAdapter

    @JvmField
    val archiveAdapter: ArchiveListAdapter

    /**
     * resetView unregisters it and ignores the failure when it was not registered.
     */
    @JvmField
    val batteryReceiver: BatteryReceiver

    @JvmField
    val deviceInfo: DeviceInfo

    @JvmField
    val screenInfo: ScreenInfo

    /** While set, the next drawer action is posted to handler instead of run at once. */
    @JvmField
    var deferNextAction = false

    companion object {
        /**
         * Does what the direct branch of selectList does, without the runAdAfter step: it sets the
         * list, shows the app list if another screen is up, then clears the selection bar and
         * restarts sorting.
         */
        @JvmStatic
        fun setCurrentList(controller: MainScreenController, listIndex: Int) {
            if (controller.activity == null) {
                return
            }
            controller.currentList = listIndex
            if (controller.currentScreen != 0) {
                controller.showAppsList()
            }
            if (controller.activity == null) {
                return
            }
            controller.hideInstalledBar()
            controller.resetSearch()
        }

        @JvmStatic
        fun shareArchives(controller: MainScreenController, list: ArrayList<out Parcelable>) {
            if (controller.activity == null) {
                return
            }
            val intent = Intent()
            intent.action = Intent.ACTION_SEND_MULTIPLE
            intent.type = "*/*"
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list)
            try {
                val chooser = Intent.createChooser(
                    intent,
                    controller.activity!!.applicationContext.resources.getText(2131886460)
                )
                val current: Activity = controller.activity!!
                current.startActivity(chooser)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    controller.activity!!.applicationContext.applicationContext,
                    2131886217,
                    0
                ).show()
            }
        }
    }

    init {
        // memoryClass is the per-app heap limit in megabytes. Multiplying by 1048576 gives bytes,
        // and dividing by 8 keeps one eighth for icons. For example, 256 MB gives 33554432 bytes.
        val cacheSize =
            (mainActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).memoryClass * 1048576 / 8
        iconCache = IconCache(cacheSize)
        // sensorMonitor and archiveAdapter each get their own AdPresenter wrapping this
        // controller, as adGate and purchaseHelper do later.
        sensorMonitor = SensorMonitor(mainActivity, AdPresenter(this))
        appAdapter = AppListAdapter(iconCache, AppSelectionListener(this))
        archiveAdapter = ArchiveListAdapter(iconCache, AdPresenter(this))
        // The archive list is stored as a serialized list encoded in Base64
        val savedList = AppSettings.getInstance().prefs.getString("PREF_ARCHIVE_LIST", "")

        // A missing or empty preference gives an empty list. If reading the object fails, or the
        // result is not a List, the catch also falls back to an empty list, so construction
        // continues.
        val decoded: List<*> = if (TextUtils.isEmpty(savedList)) {
            ArrayList<Any>()
        } else {
            val bytes = Base64.decode(savedList, 0)
            try {
                ObjectInputStream(
                    ByteArrayInputStream(bytes)
                ).use { stream -> stream.readObject() as List<*> }
            } catch (e: Exception) {
                ArrayList<Any>()
            }
        }
        // Old selections are dropped before the items are replaced, so no selection refers to an
        // item that is gone.
        archiveAdapter.selectedItems.clear()

        val items = archiveAdapter.items
        items.clear()
        // The cast to Collection<Archive> is unchecked, so element types are not tested here. The
        // filter then runs again with the adapter's current query, so the filtered view reflects
        // the new items.
        items.addAll(decoded as Collection<Archive>)
        archiveAdapter.filter.filter(archiveAdapter.filterQuery)

        batteryReceiver = BatteryReceiver(7, this)
        deviceInfo = DeviceInfo(mainActivity)
        screenInfo = ScreenInfo(mainActivity)

        // Four RAM colours and four storage colours are kept under the same keys 0 to 3.
        ramColors[0] = ContextCompat.getColor(mainActivity, 2131034953)
        ramColors[1] = ContextCompat.getColor(mainActivity, 2131034951)
        ramColors[2] = ContextCompat.getColor(mainActivity, 2131034952)
        ramColors[3] = ContextCompat.getColor(mainActivity, 2131034950)
        storageColors[0] = ContextCompat.getColor(mainActivity, 2131034957)
        storageColors[1] = ContextCompat.getColor(mainActivity, 2131034955)
        storageColors[2] = ContextCompat.getColor(mainActivity, 2131034956)
        storageColors[3] = ContextCompat.getColor(mainActivity, 2131034954)
    }

    /**
     * REMOVE_ADS is persisted so later launches skip loadAds in initialize. adGate is set
     * in initialize and must exist before this runs.
     */
    fun removeAds() {
        if (activity == null) {
            return
        }
        val settings = AppSettings.getInstance()
        // Both the in-memory flag and the saved preference are set, so the current session and
        // later launches agree.
        settings.adsRemoved = true
        settings.prefs.edit().putBoolean("REMOVE_ADS", true).apply()

        // The ad callback is told to refresh and that ads are removed, and then the loaded ads are
        // destroyed.
        val gate = adGate!!
        val callback = gate.callback
        callback.refreshAds()
        callback.onAdsRemoved()
        gate.adManager.destroyAds()
    }

    /**
     * Clears the archive selection and redraws every row with the UPDATE_SELECTION payload, so
     * rows can rebind only their selection state. It then hides the archive action panel.
     */
    fun hideArchiveBar() {
        if (activity == null) {
            return
        }
        val adapter = archiveAdapter
        adapter.selectedItems.clear()
        adapter.notifyItemRangeChanged(0, adapter.itemCount, "UPDATE_SELECTION")
        (((activity!!.binding.content as ContentBinding).backupSection as ContentLayoutBinding).panel as LinearLayout)
            .visibility = View.GONE
    }

    /**
     * Returns the home cards to a blank state and stops live updates. It removes views tagged
     * STORAGE, unregisters the sensor listener and battery receiver, cancels the RAM refresh and
     * shows both cards with zero values. Every screen switch except showDeviceInfo calls it.
     */
    fun resetView() {
        val current = activity ?: return
        val storageContainer: ViewGroup =
            ((current.binding.content as ContentBinding).homeSection as ContentLayoutBinding).container as LinearLayout
        // Walk backwards so that removing a view does not skip the one after it
        for (index in storageContainer.childCount - 1 downTo 0) {
            val childAt = storageContainer.getChildAt(index)
            if (childAt.tag != null && childAt.tag == "STORAGE") {
                storageContainer.removeView(childAt)
            }
        }
        val monitor = sensorMonitor
        // manager is assigned in initialize. When it is still null, unregistering the listener is
        // skipped.
        val sensorManager = monitor.manager as SensorManager?
        if (sensorManager != null) {
            sensorManager.unregisterListener(monitor.details as SensorReader?)
        }
        try {
            // unregisterReceiver throws when the receiver is not registered. This happens on
            // repeated resets, so the exception is swallowed.
            activity!!.applicationContext.unregisterReceiver(batteryReceiver)
        } catch (e: Exception) {
        }
        handler.removeCallbacks(refreshRunnable)
        Locale.getDefault()
        // Both cards get these two labels, each ending with " - ", so the values can be joined
        // after them.
        val usedLabel = activity!!.applicationContext.getString(2131886483) + " - "
        Locale.getDefault()
        val totalLabel = StringUtils.concat(activity!!.applicationContext.getString(2131886485), " - ")

        val topColor = storageColors[0]
        val bottomColor = ramColors[0]
        val resources = activity!!.applicationContext.resources
        val theme = activity!!.applicationContext.theme
        // The same drawable instance is given to both cards. Each card then gets its own colour,
        // storage key 0 for the top and RAM key 0 for the bottom.
        val ninePatchDrawable = resources.getDrawable(2131165713, theme) as NinePatchDrawable
        activity!!.setTopCardBackground(ninePatchDrawable)
        if (topColor != null) {
            activity!!.setTopCardColor(topColor)
        }
        // Both cards are bound with 0 and a formatted size of 0 bytes.
        activity!!.bindTopCard(0, totalLabel, usedLabel, FileSizes.formatSize(0L), false)
        activity!!.setBottomCardUCN(ninePatchDrawable)
        if (bottomColor != null) {
            activity!!.setBottomCardColor(bottomColor)
        }
        activity!!.bindBottomCard(0, totalLabel, usedLabel, FileSizes.formatSize(0L), false)
    }

    fun restorePendingScreen() {
        // Screens 1 and 2 map to their own screens, 3 and 5 to device info, and 6 to archives
        // opened from the app list (from 0). Any other value, including 0 and 4, goes to the app
        // list.
        when (pendingScreen) {
            1 -> showAbout()
            2 -> showRecommendedApps()
            3, 5 -> showDeviceInfo()
            6 -> showArchives(0)
            else -> showAppsList()
        }
        // Clearing it means a second call without a new showDonateScreen opens the app list.
        pendingScreen = 0
    }

    /**
     * Handles back in priority order. While the loading overlay shows, back is ignored. Otherwise
     * it closes the drawer, then the search bar, then the app selection bar, then the archive
     * selection bar. Only when none of these applies does it move between screens.
     */
    fun onBackPressed() {
        val current = activity ?: return
        if ((((current.binding.content as ContentBinding).loadingPanel as LoadingOverlayBinding).root as LinearLayout).visibility == View.VISIBLE) {
            return
        }
        val drawerOpen = (activity!!.binding.drawerLayout as DrawerLayout).isDrawerOpen(8388611)
        if (drawerOpen) {
            activity!!.closeDrawer()
            return
        }
        if (((activity!!.binding.content as ContentBinding).toolbar as SearchBarBinding).searchBar.visibility == View.VISIBLE) {
            // This is the activity's resetSearch, not this class's sort restart.
            activity!!.resetSearch()
            return
        }
        if ((((activity!!.binding.content as ContentBinding).listSection as ContentBinding).panel as LinearLayout).visibility == View.VISIBLE) {
            hideInstalledBar()
            return
        }
        if ((((activity!!.binding.content as ContentBinding).backupSection as ContentLayoutBinding).panel as LinearLayout).visibility == View.VISIBLE) {
            hideArchiveBar()
            return
        }
        when (currentScreen) {
            // The app list and device info are top-level screens, so back finishes the activity
            // there.
            0, 3 -> activity!!.finish()
            1, 2 -> showAppsList()
            // Donate reached after onboarding leaves through adGate.runAfterAd. Otherwise it
            // returns to the screen stored when donate opened, and the flag is reset either way.
            4 -> {
                if (activity != null) {
                    if (showOnboarding) {
                        adGate!!.runAfterAd(TaskRunnable(28, this))
                    } else {
                        restorePendingScreen()
                    }
                    showOnboarding = false
                }
            }

            // Back from the intro ends onboarding the same way completing it does.
            5 -> finishOnboarding()
            // Example: archives opened from about have archiveFrom 1, so back shows about and
            // archiveFrom becomes 0.
            6 -> {
                if (activity != null) {
                    when (archiveFrom) {
                        1 -> showAbout()
                        2 -> showRecommendedApps()
                        3 -> showDeviceInfo()
                        else -> showAppsList()
                    }
                    archiveFrom = 0
                }
            }
        }
    }

    /**
     * When purchasesUnlocked is set, the product is granted at once through processDonations and
     * billing is not used. Otherwise the flow launches only when the client is ready and
     * helper.ready is true. Each failure path (not ready, unknown id, no usable offer) calls
     * onPurchaseFailed on the listener, if one is set.
     */
    fun purchase(productId: String) {
        if (activity == null) {
            return
        }
        if (AppSettings.getInstance().purchasesUnlocked) {
            val list = ArrayList<String>()
            list.add(productId)
            processDonations(list)
        } else {
            val helper = purchaseHelper!!
            val current = activity!!
            if (helper.client.isReady() && helper.ready) {
                val products = helper.products
                var details: ProductDetails? = null
                // Java streams need API 24, so older devices use a manual loop. Both paths return
                // the first product whose id matches, or null.
                if (Build.VERSION.SDK_INT < 24) {
                    for (candidate in products) {
                        if (candidate != null && candidate.productId == productId) {
                            details = candidate
                            break
                        }
                    }
                } else {
                    details = products.stream().filter(ProductIdFilter(productId)).findFirst().orElse(null)
                }
                if (details == null) {
                    helper.listener?.onPurchaseFailed()
                } else {
                    val productParams: ProductDetailsParams?
                    if (details.productType == "subs") {
                        val offers = details.subscriptionOfferDetails
                        if (offers != null) {
                            // List.getFirst exists only from API 35. Both branches read element 0
                            // of the offer list.
                            val offerToken: String? = if (Build.VERSION.SDK_INT >= 35) {
                                (offers.getFirst() as SubscriptionOfferDetails).offerToken
                            } else {
                                (offers[0] as SubscriptionOfferDetails).offerToken
                            }
                            val builder = ProductDetailsParamsBuilder(17, false)
                            builder.productDetails = details
                            // A one-time token set here is overwritten at the next
                            // builder.offerToken assignment, so the subscription offer token is
                            // the one used.
                            if (details.getOneTimePurchaseOfferDetails() != null) {
                                val oneTimeToken = details.getOneTimePurchaseOfferDetails().offerToken
                                if (oneTimeToken != null) {
                                    builder.offerToken = oneTimeToken
                                }
                            }
                            // An empty subscription token throws here rather than reporting
                            // onPurchaseFailed.
                            if (TextUtils.isEmpty(offerToken)) {
                                throw IllegalArgumentException("offerToken can not be empty")
                            }
                            builder.offerToken = offerToken
                            val checked = builder.productDetails as ProductDetails?
                            if (checked == null) {
                                throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
                            }
                            if (checked.subscriptionOfferDetails != null && offerToken == null) {
                                throw NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.")
                            }
                            productParams = ProductDetailsParams(builder)
                        } else {
                            // A subscription without an offer list gets no params and ends in
                            // onPurchaseFailed.
                            productParams = null
                        }
                    } else if (details.getOneTimePurchaseOfferDetails() != null) {
                        // A non-subscription product gets params only when it has a one-time offer.
                        // Otherwise productParams stays null and onPurchaseFailed is reported.
                        val builder = ProductDetailsParamsBuilder(17, false)
                        builder.productDetails = details
                        if (details.getOneTimePurchaseOfferDetails() != null) {
                            val oneTimeToken = details.getOneTimePurchaseOfferDetails().offerToken
                            if (oneTimeToken != null) {
                                builder.offerToken = oneTimeToken
                            }
                        }
                        val checked = builder.productDetails as ProductDetails?
                        if (checked == null) {
                            throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
                        }
                        if (checked.subscriptionOfferDetails != null && (builder.offerToken as String?) == null) {
                            throw NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.")
                        }
                        productParams = ProductDetailsParams(builder)
                    } else {
                        productParams = null
                    }
                    // A null here covers both cases: a subscription without offers, and a product
                    // without a one-time offer.
                    if (productParams == null) {
                        helper.listener?.onPurchaseFailed()
                    } else {
                        // Exactly one product goes into each flow. The list is copied, checked to
                        // be non-empty, and each entry is passed to ProductDetailsParamsCheck.
                        val list = ArrayList<ProductDetailsParams>()
                        list.add(productParams)
                        val paramsList = ArrayList(list)
                        val empty = paramsList.isEmpty()
                        if (empty) {
                            throw IllegalArgumentException("Details of the products must be provided.")
                        }
                        paramsList.forEach(ProductDetailsParamsCheck())
                        val flowParams = BillingFlowParams()
                        // True only when the first product's package name is not empty.
                        flowParams.firstProductHasPackage = !empty && !paramsList[0].productDetails.getPackageName().isEmpty()
                        // With null inputs, hasOldPurchase is false and noExternalTransaction is
                        // true, so this check does not throw on this path.
                        val hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null)
                        val noExternalTransaction = TextUtils.isEmpty(null)
                        if (hasOldPurchase && !noExternalTransaction) {
                            throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
                        }
                        // An empty SubscriptionUpdateParams and an empty SKU list are set. The
                        // flow launches on the activity captured before the lookup.
                        flowParams.subscriptionUpdateParams = SubscriptionUpdateParams()
                        flowParams.skuDetailsList = ArrayList<Any>()
                        flowParams.productDetailsParamsList = ImmutableListCopy.copyOf(paramsList)
                        helper.client.launchBillingFlow(current, flowParams)
                    }
                }
            } else {
                helper.listener?.onPurchaseFailed()
            }
        }
    }

    /**
     * Does for the app list what hideArchiveBar does for archives: it clears the selection,
     * redraws rows with UPDATE_SELECTION and hides the list action panel.
     */
    fun hideInstalledBar() {
        if (activity == null) {
            return
        }
        val adapter = appAdapter
        adapter.selectedItems.clear()
        adapter.notifyItemRangeChanged(0, adapter.itemCount, "UPDATE_SELECTION")
        (((activity!!.binding.content as ContentBinding).listSection as ContentBinding).panel as LinearLayout)
            .visibility = View.GONE
    }

    /**
     * Shows a message, then increments and saves one counter for each recognised product id.
     * Unknown ids are ignored, and an id repeated in the list counts once per entry. Afterwards
     * the stat counters are refreshed and removeAds runs for any list, even an empty one.
     */
    fun processDonations(list: ArrayList<String>) {
        val current = activity ?: return
        ((current.binding.content as ContentBinding).panel as InfoPanel).showMessage(2131886422)
        // These counters also drive the donate prompt in initialize, which appears only while
        // every counter is still 0.
        for (s in list) {
            if ("donate_3_dollars" == s) {
                val settings = AppSettings.getInstance()
                val count = settings.donate3Counter + 1
                settings.donate3Counter = count
                settings.saveInt(count, "PREF_DONATE_3_DOLLARS_COUNTER")
            } else if ("donate_5_dollars" == s) {
                val settings = AppSettings.getInstance()
                val count = settings.donate5Counter + 1
                settings.donate5Counter = count
                settings.saveInt(count, "PREF_DONATE_5_DOLLARS_COUNTER")
            } else if ("donate_100_dollars" == s) {
                val settings = AppSettings.getInstance()
                val count = settings.donate100Counter + 1
                settings.donate100Counter = count
                settings.saveInt(count, "PREF_DONATE_100_DOLLARS_COUNTER")
            } else if ("donate_50_dollars" == s) {
                val settings = AppSettings.getInstance()
                val count = settings.donate50Counter + 1
                settings.donate50Counter = count
                settings.saveInt(count, "PREF_DONATE_50_DOLLARS_COUNTER")
            } else if ("donate_15_dollars" == s) {
                val settings = AppSettings.getInstance()
                val count = settings.donate15Counter + 1
                settings.donate15Counter = count
                settings.saveInt(count, "PREF_DONATE_15_DOLLARS_COUNTER")
            } else if ("donate_30_dollars" == s) {
                val settings = AppSettings.getInstance()
                val count = settings.donate30Counter + 1
                settings.donate30Counter = count
                settings.saveInt(count, "PREF_DONATE_30_DOLLARS_COUNTER")
            } else if ("donate_10_dollars" == s) {
                val settings = AppSettings.getInstance()
                val count = settings.donate10Counter + 1
                settings.donate10Counter = count
                settings.saveInt(count, "PREF_DONATE_10_DOLLARS_COUNTER")
            } else if ("donate_1_5_dollar" == s) {
                val settings = AppSettings.getInstance()
                val count = settings.donate1Counter + 1
                settings.donate1Counter = count
                settings.saveInt(count, "PREF_DONATE_1_DOLLAR_COUNTER")
            }
        }
        activity!!.updateStatCounters()
        removeAds()
    }

    /**
     * Saves that onboarding is done and sets showOnboarding, so back from donate goes through
     * adGate. It then opens donate with the current screen as its return screen and detaches the
     * pager adapter. Called from the intro, pendingScreen becomes 5, which restorePendingScreen
     * would map to device info.
     */
    fun finishOnboarding() {
        if (activity == null) {
            return
        }
        val settings = AppSettings.getInstance()
        settings.showOnboarding = false
        settings.prefs.edit().putBoolean("PREF_SHOW_ONBOARDING", false).apply()
        showOnboarding = true
        showDonateScreen(currentScreen)
        (((activity!!.binding.content as ContentBinding).introSection as IntroBinding).pager as ViewPager2).adapter = null
    }

    /**
     * currentList is set first on both paths. When the flag for that list is set, it switches
     * directly, as setCurrentList does. Otherwise it hands an IndexedRunnable carrying listIndex
     * to adGate.runAfterAd instead of switching here.
     */
    fun selectList(listIndex: Int) {
        if (activity == null) {
            return
        }
        currentList = listIndex
        if (if (listIndex == 0) interOpenInstalled else interOpenSystem) {
            if (currentScreen != 0) {
                showAppsList()
            }
            if (activity != null) {
                hideInstalledBar()
                resetSearch()
            }
            return
        }
        adGate!!.runAfterAd(IndexedRunnable(listIndex, 2, this))
    }

    /**
     * Needs activity to be set and does nothing without it. Order matters: adGate and
     * purchaseHelper are created before any screen is shown, because showDonateScreen uses
     * purchaseHelper!! and the back handling uses adGate!!.
     */
    fun initialize(bundle: Bundle?) {
        val current = activity ?: return
        current.setHeaderText(current.applicationContext.getString(2131886251))
        val spinning = activity!!
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so both views turn around their own
        // middle, one turn per 5000 ms, forever. The two views share one animation instance, so
        // they turn in step.
        val rotateAnimation: Animation = RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f)
        rotateAnimation.interpolator = LinearInterpolator()
        rotateAnimation.duration = 5000L
        rotateAnimation.repeatMode = Animation.RESTART
        rotateAnimation.repeatCount = Animation.INFINITE
        ((((spinning.binding.content as ContentBinding).homeSection as ContentLayoutBinding).panel as AppsHeaderBinding).firstOrbit as ImageView)
            .startAnimation(rotateAnimation)
        ((((spinning.binding.content as ContentBinding).homeSection as ContentLayoutBinding).panel as AppsHeaderBinding).secondOrbit as ImageView)
            .startAnimation(rotateAnimation)
        // The earlier loader is dropped before a new one is made, so repeated calls keep only one
        // in appScanTask.
        val previousLoader = appScanTask
        if (previousLoader != null) {
            previousLoader.callback = null
            appScanTask = null
        }
        // The scan runs on the shared background executor wrapped in TaskRunnable(29). Its results
        // come back through LoaderCallback.
        val executors: AppExecutors = App.executors
        val scanArgs = AppScanArgs(executors, LoaderCallback(this), 10, false)
        appScanTask = scanArgs
        executors.background.executor.execute(TaskRunnable(29, scanArgs))
        // adGate is assigned only while an activity is attached; the check at the top
        // makes that true here, and the next line relies on it.
        val adHost = activity
        if (adHost != null) {
            adGate = AdDelayedLoader(adHost, AdPresenter(this))
        }
        val adLoader: AdDelayedLoader = adGate!!
        // Ads are refreshed and loaded only when they have not been removed, in memory or through
        // the REMOVE_ADS preference read at startup.
        if (!AppSettings.getInstance().adsRemoved) {
            adLoader.callback.refreshAds()
            adLoader.adManager.loadAds()
        }
        if (activity != null) {
            purchaseHelper = BillingClientHolder(activity!!.applicationContext, AdPresenter(this))
        }
        // Both RecyclerViews are given the adapters built in the constructor, so the archive items
        // restored there show at once.
        val appsList = ((activity!!.binding.content as ContentBinding).listSection as ContentBinding).recyclerView as RecyclerView
        appsList.adapter = appAdapter
        val archivesList =
            ((activity!!.binding.content as ContentBinding).backupSection as ContentLayoutBinding).listView as RecyclerView
        archivesList.adapter = archiveAdapter
        (activity!!.binding.navigationView as NavigationView).setNavigationItemSelectedListener(queryListener)
        // A saved bundle restores flags, the list and the screen. A missing screen key defaults to
        // 3, device info, and an unknown value leaves the current screen as it is.
        if (bundle != null) {
            interOpenInstalled = bundle.getBoolean("EXTRA_IS_INTER_OPEN_INSTALLED_APPS", false)
            interOpenSystem = bundle.getBoolean("EXTRA_IS_INTER_OPEN_SYSTEM_APPS", false)
            currentList = bundle.getInt("EXTRA_CURRENT_LIST", 0)
            val disablingAdsFrom = bundle.getInt("EXTRA_DISABLING_ADS_FROM", 0)
            val savedArchiveFrom = bundle.getInt("EXTRA_ARCHIVE_FROM", 0)
            val savedScreen = bundle.getInt("EXTRA_CURRENT_SCREEN", 3)
            when (savedScreen) {
                0 -> {
                    showAppsList()
                    if (activity != null) {
                        hideInstalledBar()
                        resetSearch()
                    }
                }

                1 -> {
                    showAbout()
                }

                2 -> {
                    showRecommendedApps()
                }

                3 -> {
                    showDeviceInfo()
                }

                4 -> {
                    // Donate is restored with EXTRA_DISABLING_ADS_FROM as its return screen.
                    showDonateScreen(disablingAdsFrom)
                }

                5 -> {
                    showIntro()
                }

                6 -> {
                    showArchives(savedArchiveFrom)
                }
            }
            // The search field keeps its text across recreation, so the query is applied again to
            // the app list (screen 0) or the archive list (screen 6). Other screens ignore it.
            if (bundle.getBoolean("EXTRA_IS_SEARCH_ACTIVE", false)) {
                activity!!.showSearchProgress()
                val editableText: Editable =
                    ((activity!!.binding.content as ContentBinding).toolbar as SearchBarBinding).searchInput.text
                if (!TextUtils.isEmpty(editableText)) {
                    val s = editableText.toString()
                    if (savedScreen == 0) {
                        appAdapter.setQuery(s)
                    } else if (savedScreen == 6) {
                        archiveAdapter.setQuery(s)
                    }
                }
            }
        } else if (activity != null) {
            // The first launch shows the intro. Each later launch increments and saves the launch
            // counter.
            if (AppSettings.getInstance().showOnboarding) {
                showIntro()
            } else {
                val settings = AppSettings.getInstance()
                val count = settings.launchCounter + 1
                settings.launchCounter = count
                settings.saveInt(count, "PREF_APP_LAUNCH_COUNTER")
                // Every tenth launch (10, 20, 30 and so on) shows donate while no donation has
                // ever been counted. Otherwise device info is shown.
                if (AppSettings.getInstance().launchCounter % 10 == 0 && AppSettings.getInstance().donate1Counter == 0
                    && AppSettings.getInstance().donate3Counter == 0 && AppSettings.getInstance().donate5Counter == 0
                    && AppSettings.getInstance().donate10Counter == 0 && AppSettings.getInstance().donate15Counter == 0
                    && AppSettings.getInstance().donate30Counter == 0 && AppSettings.getInstance().donate50Counter == 0
                    && AppSettings.getInstance().donate100Counter == 0
                ) {
                    // On a new controller currentScreen is still 0 here, so pendingScreen becomes
                    // 0 and back from donate lands on the app list.
                    showDonateScreen(currentScreen)
                } else {
                    showDeviceInfo()
                }
            }
        }

        // Builds the sensor list from the default sensor of each type that exists. For each one,
        // it makes its card line visible with zeroed readings. The list is cleared first, so
        // repeated calls do not duplicate entries.
        val monitor = sensorMonitor
        val context: Context = monitor.root as Activity
        monitor.manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensors = monitor.content as ArrayList<Sensor>
        sensors.clear()
        val accelerometer = (monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Every reading line starts at 0.00, formatted with the default locale.
        val zero: Float = 0.0f
        val callback = monitor.panel as AdPresenter
        if (accelerometer != null) {
            sensors.add((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
            // The activity is read through the panel's controller again before each card write,
            // and the write is skipped when it is null.
            val shown = callback.controller.activity
            if (shown != null) {
                shown.showSensorCard()
                ((((shown.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .manager as TextView).visibility = View.VISIBLE
            }
            val text = String.format(
                Locale.getDefault(), "%s - x:%.2f y:%.2f z:%.2f m/s2", context.getString(2131886108),
                zero, zero, zero
            )
            val labelled = callback.controller.activity
            if (labelled != null) {
                ((((labelled.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .manager as TextView).text = text
            }
        }
        if ((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            sensors.add((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
            val shown = callback.controller.activity
            if (shown != null) {
                shown.showSensorCard()
                ((((shown.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .listView as TextView).visibility = View.VISIBLE
            }
            val text = String.format(
                Locale.getDefault(), "%s - x:%.2f y:%.2f z:%.2f \u03bcT", context.getString(2131886270),
                zero, zero, zero
            )
            val labelled = callback.controller.activity
            if (labelled != null) {
                ((((labelled.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .listView as TextView).text = text
            }
        }
        if ((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            sensors.add((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_GYROSCOPE))
            val shown = callback.controller.activity
            if (shown != null) {
                shown.showSensorCard()
                ((((shown.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .gyroscopeText as TextView).visibility = View.VISIBLE
            }
            val text = String.format(
                Locale.getDefault(), "%s - x:%.2f y:%.2f z:%.2f rad/s", context.getString(2131886234),
                zero, zero, zero
            )
            val labelled = callback.controller.activity
            if (labelled != null) {
                ((((labelled.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .gyroscopeText as TextView).text = text
            }
        }
        if ((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
            sensors.add((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_LIGHT))
            val shown = callback.controller.activity
            if (shown != null) {
                shown.showSensorCard()
                ((((shown.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .lightText as TextView).visibility = View.VISIBLE
            }
            val text = String.format(Locale.getDefault(), "%s - %.2f lx", context.getString(2131886250), zero)
            val labelled = callback.controller.activity
            if (labelled != null) {
                ((((labelled.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .lightText as TextView).text = text
            }
        }
        if ((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
            sensors.add((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_PRESSURE))
            val shown = callback.controller.activity
            if (shown != null) {
                shown.showSensorCard()
                ((((shown.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .pressureText as TextView).visibility = View.VISIBLE
            }
            val text = String.format(Locale.getDefault(), "%s - %.2f hPa", context.getString(2131886425), zero)
            val labelled = callback.controller.activity
            if (labelled != null) {
                ((((labelled.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .pressureText as TextView).text = text
            }
        }
        if ((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
            sensors.add((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE))
            val shown = callback.controller.activity
            if (shown != null) {
                shown.showSensorCard()
                ((((shown.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .temperatureText as TextView).visibility = View.VISIBLE
            }
            val text = String.format(Locale.getDefault(), "%s - %.2f \u00b0C", context.getString(2131886481), zero)
            val labelled = callback.controller.activity
            if (labelled != null) {
                ((((labelled.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .temperatureText as TextView).text = text
            }
        }
        // The compass needs both the accelerometer and the magnetic field sensor
        if ((monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
            && (monitor.manager as SensorManager).getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
        ) {
            val shown = callback.controller.activity
            if (shown != null) {
                shown.showSensorCard()
                ((((shown.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .container as TextView).visibility = View.VISIBLE
            }
            val text = String.format(Locale.getDefault(), "%s - %d%s", context.getString(2131886195), 0, "N")
            val labelled = callback.controller.activity
            if (labelled != null) {
                ((((labelled.binding.content as ContentBinding).homeSection as ContentLayoutBinding).sensorCard as ContentLayoutBinding)
                    .container as TextView).text = text
            }
        }
    }

    /**
     * Deletes each archive's file. Entries with no resolvable file are skipped, and the result of
     * delete is not checked. The list must not be null, and activity must be set when the list is
     * not empty.
     */
    fun deleteArchives(list: ArrayList<Archive>?) {
        for (archive in list!!) {
            val archiveFile: File? = getArchiveFile(activity!!.applicationContext, archive)
            if (archiveFile == null) {
                continue
            }
            archiveFile.delete()
        }
    }

    fun updateTitle() {
        val current = activity ?: return
        // The title is the list label followed by the adapter's item count. For example, 42 items
        // gives "label (42)".
        val titleRes = if (currentList == 0) 2131886298 else 2131886301
        current.setHeaderText(
            String.format(
                Locale.getDefault(), "%s (%d)",
                activity!!.applicationContext.getString(titleRes), appAdapter.items.size
            )
        )
    }

    /**
     * Each show method sets currentScreen and makes exactly one of the seven sections visible. It
     * then sets the toolbar buttons and header, syncs the navigation check with currentScreen and
     * currentList, and, except in device info, calls resetView. About hides every toolbar button.
     */
    fun showAbout() {
        val current = activity ?: return
        currentScreen = 1
        current.resetSearch()
        val content = activity!!.binding.content as ContentBinding
        ((content.listSection as ContentBinding).container as FrameLayout).visibility = View.GONE
        ((content.aboutSection as InfoCardBinding).root as ConstraintLayout).visibility = View.VISIBLE
        ((content.promoSection as DrawerBinding).scrollView as ScrollView).visibility = View.GONE
        ((content.homeSection as ContentLayoutBinding).root as ScrollView).visibility = View.GONE
        (content.donateSection as DonateBinding).root.visibility = View.GONE
        ((content.introSection as IntroBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.backupSection as ContentLayoutBinding).root as FrameLayout).visibility = View.GONE
        (content.toolbar as SearchBarBinding).searchButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).menuButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).sortButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).backButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).deleteButton.visibility = View.GONE
        (content.topContainer as LinearLayout).visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).root.visibility = View.VISIBLE
        // The negative top margin of dpToPx(12) pulls the frame upward on this screen only. The
        // other screens reset it to 0.
        activity!!.setFrameTopMargin(-dpToPx(12))
        activity!!.setHeaderText(activity!!.applicationContext.getString(2131886295))
        activity!!.updateNavigationChecked(currentScreen, currentList)
        resetView()
    }

    /**
     * Unlike the other screens, this does not call activity.resetSearch. It shows the search, menu
     * and sort buttons and takes its header from updateTitle, which includes the item count.
     */
    fun showAppsList() {
        val current = activity ?: return
        currentScreen = 0
        val content = current.binding.content as ContentBinding
        ((content.listSection as ContentBinding).container as FrameLayout).visibility = View.VISIBLE
        ((content.aboutSection as InfoCardBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.promoSection as DrawerBinding).scrollView as ScrollView).visibility = View.GONE
        ((content.homeSection as ContentLayoutBinding).root as ScrollView).visibility = View.GONE
        (content.donateSection as DonateBinding).root.visibility = View.GONE
        ((content.introSection as IntroBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.backupSection as ContentLayoutBinding).root as FrameLayout).visibility = View.GONE
        (content.toolbar as SearchBarBinding).searchButton.visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).menuButton.visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).sortButton.visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).backButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).deleteButton.visibility = View.GONE
        (content.topContainer as LinearLayout).visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).root.visibility = View.VISIBLE
        current.setFrameTopMargin(0)
        updateTitle()
        activity!!.updateNavigationChecked(currentScreen, currentList)
        resetView()
    }

    /**
     * from is kept in archiveFrom so back returns to that screen. This is the only screen that
     * shows the delete button.
     */
    fun showArchives(from: Int) {
        val current = activity ?: return
        archiveFrom = from
        currentScreen = 6
        current.resetSearch()
        val shown = activity!!
        val content = shown.binding.content as ContentBinding
        ((content.listSection as ContentBinding).container as FrameLayout).visibility = View.GONE
        ((content.aboutSection as InfoCardBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.promoSection as DrawerBinding).scrollView as ScrollView).visibility = View.GONE
        ((content.homeSection as ContentLayoutBinding).root as ScrollView).visibility = View.GONE
        (content.donateSection as DonateBinding).root.visibility = View.GONE
        ((content.introSection as IntroBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.backupSection as ContentLayoutBinding).root as FrameLayout).visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).searchButton.visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).menuButton.visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).sortButton.visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).backButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).deleteButton.visibility = View.VISIBLE
        (content.topContainer as LinearLayout).visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).root.visibility = View.VISIBLE
        shown.setFrameTopMargin(0)
        activity!!.setHeaderText(activity!!.applicationContext.getString(2131886296))
        activity!!.updateNavigationChecked(currentScreen, currentList)
        resetView()
    }

    /**
     * returnScreen goes into pendingScreen for restorePendingScreen. This screen hides the top
     * container and shows only the back button. Prices are refreshed through purchaseHelper, which
     * initialize must have created.
     */
    fun showDonateScreen(returnScreen: Int) {
        val current = activity ?: return
        pendingScreen = returnScreen
        currentScreen = 4
        current.resetSearch()
        val shown = activity!!
        val content = shown.binding.content as ContentBinding
        ((content.listSection as ContentBinding).container as FrameLayout).visibility = View.GONE
        ((content.aboutSection as InfoCardBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.promoSection as DrawerBinding).scrollView as ScrollView).visibility = View.GONE
        ((content.homeSection as ContentLayoutBinding).root as ScrollView).visibility = View.GONE
        (content.donateSection as DonateBinding).root.visibility = View.VISIBLE
        ((content.introSection as IntroBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.backupSection as ContentLayoutBinding).root as FrameLayout).visibility = View.GONE
        (content.toolbar as SearchBarBinding).searchButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).menuButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).sortButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).backButton.visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).deleteButton.visibility = View.GONE
        (content.topContainer as LinearLayout).visibility = View.GONE
        (content.toolbar as SearchBarBinding).root.visibility = View.VISIBLE
        shown.setFrameTopMargin(0)
        activity!!.setHeaderText(activity!!.applicationContext.getString(2131886210))
        activity!!.updateNavigationChecked(currentScreen, currentList)
        resetView()
        val helper = purchaseHelper!!
        helper.updatePrices()
        val prices = helper.prices
        activity!!.setDonateLabels(prices)
    }

    /**
     * Does not call resetView, so the sensor, battery and RAM updates are not stopped here. The
     * storage update is posted on the home scroll view to run 100 ms later.
     */
    fun showDeviceInfo() {
        val current = activity ?: return
        currentScreen = 3
        current.resetSearch()
        val shown = activity!!
        val content = shown.binding.content as ContentBinding
        ((content.listSection as ContentBinding).container as FrameLayout).visibility = View.GONE
        ((content.aboutSection as InfoCardBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.promoSection as DrawerBinding).scrollView as ScrollView).visibility = View.GONE
        ((content.homeSection as ContentLayoutBinding).root as ScrollView).visibility = View.VISIBLE
        (content.donateSection as DonateBinding).root.visibility = View.GONE
        ((content.introSection as IntroBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.backupSection as ContentLayoutBinding).root as FrameLayout).visibility = View.GONE
        (content.toolbar as SearchBarBinding).searchButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).menuButton.visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).sortButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).backButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).deleteButton.visibility = View.GONE
        (content.topContainer as LinearLayout).visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).root.visibility = View.VISIBLE
        ((content.homeSection as ContentLayoutBinding).root as ScrollView).postDelayed(
            StorageInfoUpdater(shown, 1), 100L
        )
        shown.setFrameTopMargin(0)
        activity!!.setHeaderText(activity!!.applicationContext.getString(2131886205))
        activity!!.updateNavigationChecked(currentScreen, currentList)
    }

    /**
     * Hides the toolbar and top container completely and does not call activity.resetSearch. A new
     * OnboardingAdapter is set each time, and finishOnboarding clears it again.
     */
    fun showIntro() {
        val mainActivity = activity ?: return
        currentScreen = 5
        val content = mainActivity.binding.content as ContentBinding
        ((content.listSection as ContentBinding).container as FrameLayout).visibility = View.GONE
        ((content.aboutSection as InfoCardBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.promoSection as DrawerBinding).scrollView as ScrollView).visibility = View.GONE
        ((content.homeSection as ContentLayoutBinding).root as ScrollView).visibility = View.GONE
        (content.donateSection as DonateBinding).root.visibility = View.GONE
        ((content.introSection as IntroBinding).root as ConstraintLayout).visibility = View.VISIBLE
        ((content.backupSection as ContentLayoutBinding).root as FrameLayout).visibility = View.GONE
        (content.topContainer as LinearLayout).visibility = View.GONE
        (content.toolbar as SearchBarBinding).root.visibility = View.GONE
        mainActivity.setFrameTopMargin(0)
        (((activity!!.binding.content as ContentBinding).introSection as IntroBinding).pager as ViewPager2).adapter =
            OnboardingAdapter()
        resetView()
    }

    /**
     * The promo list is emptied first, so repeated visits do not stack cards. The activity is then
     * asked for a card for each of six package names.
     */
    fun showRecommendedApps() {
        val current = activity ?: return
        currentScreen = 2
        current.resetSearch()
        val shown = activity!!
        val content = shown.binding.content as ContentBinding
        ((content.listSection as ContentBinding).container as FrameLayout).visibility = View.GONE
        ((content.aboutSection as InfoCardBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.promoSection as DrawerBinding).scrollView as ScrollView).visibility = View.VISIBLE
        ((content.homeSection as ContentLayoutBinding).root as ScrollView).visibility = View.GONE
        (content.donateSection as DonateBinding).root.visibility = View.GONE
        ((content.introSection as IntroBinding).root as ConstraintLayout).visibility = View.GONE
        ((content.backupSection as ContentLayoutBinding).root as FrameLayout).visibility = View.GONE
        (content.toolbar as SearchBarBinding).searchButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).menuButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).sortButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).backButton.visibility = View.GONE
        (content.toolbar as SearchBarBinding).deleteButton.visibility = View.GONE
        (content.topContainer as LinearLayout).visibility = View.VISIBLE
        (content.toolbar as SearchBarBinding).root.visibility = View.VISIBLE
        ((content.promoSection as DrawerBinding).list as LinearLayout).removeAllViews()
        shown.showMissingAppCard("ru.quavilio.avatarmaker")
        shown.showMissingAppCard("ru.quavilio.hag_mcbox")
        shown.showMissingAppCard("ru.quavilio.basicpdfviewerreader")
        shown.showMissingAppCard("ru.quavilio.simplepdfreader")
        shown.showMissingAppCard("ru.quavilio.ebook_reader_fb2_epub_rtf_html_mobi_txt_doc_pdf_djvu_cbr_cbz_xps_awz3")
        shown.showMissingAppCard("ru.quavilio.djvureaderdocviewer")
        shown.setFrameTopMargin(0)
        activity!!.setHeaderText(activity!!.applicationContext.getString(2131886431))
        activity!!.updateNavigationChecked(currentScreen, currentList)
        resetView()
    }

    /**
     * Restarts sorting rather than changing the search UI. The previous job's callback is cleared,
     * so it no longer points here. A new AppSortTask then runs on the background executor with the
     * current list type and saved sort settings.
     */
    fun resetSearch() {
        val previousLoader = this.sortTask
        if (previousLoader != null) {
            previousLoader.callback = null
            this.sortTask = null
        }

        val loader = AppSortTask(App.executors, LoaderCallback(this))
        this.sortTask = loader
        val listIndex = currentList
        val apps = this.appInfos
        val sortType = AppSettings.getInstance().sortType
        val sortOrder = AppSettings.getInstance().sortOrder
        loader.listType = listIndex
        // The job sorts its own copy of appInfos, so later changes to appInfos do not reach a job
        // that is already running.
        val arrayList = loader.apps as ArrayList<AppInfo>
        arrayList.clear()
        arrayList.addAll(apps)
        loader.sortField = sortType
        loader.sortOrder = sortOrder
        val task = loader
        loader.executors.background.executor.execute(task)
    }

    /**
     * Counts system and non-system entries in appInfos. Each count is written to the header text
     * and to a navigation item title as "label (n)": item 2 for system apps and item 1 for user
     * apps. For example, 120 entries with 30 system apps gives 30 and 90.
     */
    fun updateAppCounters() {
        if (activity == null) {
            return
        }
        var systemCount = 0
        var userCount = 0
        for (info in appInfos) {
            if (info.isSystem) {
                systemCount++
                continue
            }
            userCount++
        }
        val current = activity!!
        ((((current.binding.content as ContentBinding).homeSection as ContentLayoutBinding).panel as AppsHeaderBinding).systemCountText as TextView)
            .text = systemCount.toString()
        (current.binding.navigationView as NavigationView).menu.getItem(2).title =
            String.format(Locale.getDefault(), "%s (%d)", current.getString(2131886301), systemCount)
        val shown = activity!!
        ((((shown.binding.content as ContentBinding).homeSection as ContentLayoutBinding).panel as AppsHeaderBinding).userCountText as TextView)
            .text = userCount.toString()
        (shown.binding.navigationView as NavigationView).menu.getItem(1).title =
            String.format(Locale.getDefault(), "%s (%d)", shown.getString(2131886298), userCount)
    }
}
