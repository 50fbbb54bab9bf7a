package app.media

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.I0_2
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.E_2
import androidx.lifecycle.I_2
import androidx.lifecycle.O_2
import androidx.lifecycle.S_2
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.viewpager2.widget.ViewPager2

import display.ImageDisplayConfig
import viewmodel.ViewModelExtras
import viewmodel.ViewModelInitializer
import animation.AnimatedView
import viewutil.ViewUtils
import service.ServiceHolder
import connection.ConnectionHolder
import task.DelayedTask
import task.ToolbarMenuHolder
import imageload.ImageLoadRequest
import executor.ExecutorFactory
import executor.ThreadNameProvider
import rows.ExportTarget
import rows.RowBinding
import concurrent.ThreadFactoryHolder
import concurrent.TaskRunner
import menu.MenuController
import menu.MenuEntry
import menu.MenuListener
import menu.MenuState
import config.CallbackConfig
import billing.BillingClientHolder
import billing.ProductIds
import app.main.AppSelectionListener
import app.main.NavAction
import backgroundtask.IconCallback
import callback.CallbackListener
import click.ClickListener
import scroll.ScrollListener
import result.ResultListener
import app.list.ArchiveViewHolder
import links.openStorePage
import links.shareApp

import com.android.billingclient.api.ProxyBillingActivityV2
import com.android.billingclient.api.d_2
import com.google.android.gms.internal.ads.Yc
import com.google.android.gms.internal.ads.tg
import com.google.android.gms.internal.play_billing.B_2
import com.google.android.gms.internal.play_billing.o0_2
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.navigation.NavigationView
import com.google.android.material.progressindicator.CircularProgressIndicator

import java.io.Serializable
import java.util.Arrays
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R

/**
 * Which methods work depends on kind, because each constructor stores a different target and every
 * override casts target to the type it needs. Calling a method meant for another kind throws
 * ClassCastException.
 */
class TaggedDelegate(@JvmField val kind: Int, @JvmField val target: Any) : MenuListener,
    ResultListener, CallbackListener, ClickListener,
    S_2, I0_2, ScrollListener, IconCallback, d_2 {
    constructor(holder: ConnectionHolder, config: CallbackConfig) : this(23, holder)
    constructor(extractedFileName: RowBinding) : this(11, extractedFileName.delegate as B_2)
    constructor(renderScript: RenderScript) : this(17, renderScript)
    constructor(layout: LinearLayout, view: TextView, materialSwitch: MaterialSwitch) : this(26, materialSwitch)
    /**
     * The int becomes kind and also picks the target: 15 gives an empty LinkedHashSet, 18 a
     * Handler on the main looper, and any other value builds the tg pool object.
     */
    constructor(extractedFileName: Int) : this(
        extractedFileName,

        when (extractedFileName) {
            15 -> LinkedHashSet<Any>()
            18 -> Handler(Looper.getMainLooper())
            else -> {
                val unit = TimeUnit.MINUTES
                val unitRepository = TaskRunner.shared
                val c = tg()
                // Keep-alive is stored in nanoseconds: 5 minutes is 300,000,000,000 ns.
                c.c = unit.toNanos(5)
                val defaultTaskRunner = unitRepository.createQueue()
                c.a = defaultTaskRunner
                val c2 = " ConnectionPool" + ThreadNameProvider.name
                c.b = ThreadFactoryHolder(c, c2)
                c.d = ConcurrentLinkedQueue()
                c
            }
        }
    )
    constructor(extractedFileName: Array<ViewModelInitializer>) : this(16, extractedFileName)
    constructor(extractedFileName: EditText) : this(7, ExportTarget(extractedFileName))
    /**
     * With zero core threads and a SynchronousQueue, every task goes straight to a thread. A new
     * thread is made whenever none is idle, and idle threads end after 60 s, so the pool can
     * shrink to none.
     */
    constructor(extractedFileName: ExecutorFactory) : this(
        10, ThreadPoolExecutor(
            0, Int.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            SynchronousQueue(),
            extractedFileName
        )
    )

    /**
     * This always throws. Only i(), which takes extras, can create a view model.
     */
    override fun a(extractedFileName: Class<*>): O_2 {
        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires " + "`CreationExtras` to be passed into `create` method.")
    }

    override fun b(code: Int, data: Serializable?) {
        val result = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        // Codes 6, 7 and 8 are logged as errors, and data must then be a Throwable or null. Any
        // code not listed, such as 9, is logged with an empty message. The code is passed to the
        // receiver in every case.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", result, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", result)
        }

        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun c(extractedFileName: Any?) {
        val activityResult = extractedFileName as ActivityResult
        val proxyBillingActivityV2 = target as ProxyBillingActivityV2
        val data = activityResult.c
        val responseCode = o0_2.d(data, "ProxyBillingActivityV2").a
        val receiver = proxyBillingActivityV2.x
        if (receiver != null) {
            receiver.send(responseCode, data?.extras)
        }
        val finishResultCode = activityResult.b
        // -1 is Activity.RESULT_OK and 0 is the billing OK code, so this logs only when one of
        // them reports a problem. The response has already been sent above, and the activity
        // finishes either way.
        if (finishResultCode != -1 || responseCode != 0) {
            val m1 = "External offer dialog finished with resultCode: "
            val m2 = " and billing's responseCode: "
            val message = m1 + finishResultCode + m2 + responseCode
            o0_2.g("ProxyBillingActivityV2", message)
        }
        proxyBillingActivityV2.finish()
    }

    override fun d(view: View): Boolean {
        val pager = view as ViewPager2
        // The next index comes from the view passed in, not from the target pager. The method
        // returns true even when targetPager.s is false and nothing moves.
        val currentItem = pager.currentItem + 1
        val targetPager = (target as Yc).f as ViewPager2
        val canScroll = targetPager.s
        if (canScroll) {
            targetPager.e(currentItem, true)
        }
        return true
    }

    override fun e(menu: MenuEntry, item: MenuState) {
        val menuController = target as MenuController
        val handler = menuController.handler
        // A null token removes every pending callback on this handler, so earlier tasks are
        // dropped even when menu is not found below.
        handler.removeCallbacksAndMessages(null)
        var currentIndex = -1

        val iterator = menuController.nodes.withIndex()
        while (iterator.hasNext()) {
            val indexedValue = iterator.next()
            val value = indexedValue.value
            // Entries are matched by identity, not equals().
            if (menu === value.entry) {
                currentIndex = indexedValue.index
                break
            }
        }
        if (currentIndex == -1) {
            return
        }
        // The task is tagged with the menu so that l() can cancel it.
        val nextItem = menuController.nodes.getOrNull(currentIndex + 1)
        val removeProviderRunnable = DelayedTask(this, nextItem, item, menu, 5)
        // postAtTime uses the uptime clock: if now is 10,000 ms, the task runs at 10,200. Uptime
        // stops during deep sleep.
        val delay = SystemClock.uptimeMillis() + 200
        handler.postAtTime(removeProviderRunnable, menu, delay)
    }

    override fun f(menu: MenuEntry) {
        when (kind) {
            2 -> (target as ActionMenuView).v?.f(menu)
            4 -> {
                val toolbar = target as Toolbar
                val overflowMenu = toolbar.b.u
                // If overflowMenu.i() is true, the providers are not notified.
                if (overflowMenu != null && overflowMenu.i()) {
                    return
                }
                val copyOfProviders = toolbar.H.c as CopyOnWriteArrayList<E_2>

                // A CopyOnWriteArrayList is iterated over a snapshot, so providers added or
                // removed during the loop do not change this pass.
                for (provider in copyOfProviders) {
                    provider.a.t()
                }
            }
        }
    }

    override fun g() {
        with(target as ArchiveViewHolder) {
            (binding.progressIndicator as CircularProgressIndicator).visibility = View.VISIBLE
            // INVISIBLE keeps the preview's layout space while the progress indicator shows.
            binding.preview.visibility = View.INVISIBLE
        }
    }

    override fun get(): Any {
        return target
    }

    override fun h() {
        Log.d(
            "ProfileInstaller",
            "DIAGNOSTIC_PROFILE_IS_COMPRESSED"
        )
    }

    override fun i(clazz: Class<*>, extras: ViewModelExtras): O_2 {
        var viewModel: O_2? = null
        // All initializers are scanned, so if several match, the last one wins.
        for (initializer in target as Array<ViewModelInitializer>) {
            if (initializer.modelClass == clazz) {
                val invoke = I_2.g.invoke(extras) as O_2
                viewModel = invoke
            }
        }
        if (viewModel != null) {
            return viewModel
        } else {
            throw IllegalArgumentException("No initializer set for given class ${clazz.name}")
        }
    }

    override fun j(menu: MenuEntry, item: MenuItem): Boolean {
        // Kinds 3 and 4 always return false. Kind 2 returns true as soon as one provider's p()
        // does. Every other kind treats target as a NavigationView.
        when (kind) {
            3 -> {
                target as ServiceHolder
                return false
            }
            2 -> {
                val menuCallback = (target as ActionMenuView).A ?: return false
                val toolbar = (menuCallback as ToolbarMenuHolder).owner as Toolbar
                for (provider in toolbar.H.c as CopyOnWriteArrayList<E_2>) {
                    if (provider.a.p()) {
                        return true
                    }
                }
                return false
            }
            4 -> {
                target as Toolbar
                return false
            }
        }
        val navListener = (target as NavigationView).k ?: return false
        val listener = navListener as AppSelectionListener
        val mainScreenController = listener.controller
        val activity = mainScreenController.activity ?: return false
        // The drawer closes before the item is handled, even for items that return false.
        activity.closeDrawer()
        val itemId = item.itemId

        if (itemId == R.id.action_apps) {
            // When deferNextAction is set, the action is posted by index (0 to 4), the flag is
            // cleared, and false is returned. Apps and installed skip resetSearch, while archive
            // and splits reset the search before this check.
            if (mainScreenController.deferNextAction) {
                mainScreenController.actionDelayer.post(NavAction(listener, 0))
                return false.also { mainScreenController.deferNextAction = false }
            } else {
                mainScreenController.showMainScreen()
            }
        } else if (itemId == R.id.action_archive) {
            activity.resetSearch()
            if (mainScreenController.deferNextAction) {
                mainScreenController.actionDelayer.post(NavAction(listener, 1))
                return false.also { mainScreenController.deferNextAction = false }
            }
            // Archive shows list 0 and splits shows list 1.
            MainScreenController.setCurrentList(mainScreenController, 0)
        } else if (itemId == R.id.action_splits) {
            activity.resetSearch()
            if (mainScreenController.deferNextAction) {
                mainScreenController.actionDelayer.post(NavAction(listener, 2))
                return false.also { mainScreenController.deferNextAction = false }
            }
            MainScreenController.setCurrentList(mainScreenController, 1)
        } else if (itemId == R.id.action_installed) {
            if (mainScreenController.deferNextAction) {
                mainScreenController.actionDelayer.post(NavAction(listener, 3))
                return false.also { mainScreenController.deferNextAction = false }
            }
            mainScreenController.showInstalledApps()
        } else if (itemId == R.id.action_source_code) {
            val currentActivity = activity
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
            return false
        } else if (itemId == R.id.action_share) {
            val currentActivity = activity
            shareApp(currentActivity)
            return false
        } else if (itemId == R.id.action_rate) {
            val currentActivity = activity
            openStorePage(currentActivity)
            return false
        } else if (itemId == R.id.action_recommended) {
            val currentContext = activity.applicationContext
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
                isConnected = activeNetwork.isConnected &&
                        (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI)
            }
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
                mainScreenController.actionDelayer.post(NavAction(listener, 4))
                return false.also { mainScreenController.deferNextAction = false }
            }
            mainScreenController.showRecommendedApps()
        } else if (itemId == R.id.action_remove_ads) {
            // Remove-ads returns true, but pending-files returns false.
            mainScreenController.showRemoveAdsScreen(mainScreenController.selection)
        } else if (itemId == R.id.action_pending_files) {
            mainScreenController.showArchives(mainScreenController.selection)
            return false
        } else {
            return false
        }

        return true
    }

    override fun k(drawable: Drawable) {
        with(target as ArchiveViewHolder) {
            (binding.progressIndicator as CircularProgressIndicator).visibility = View.GONE
            binding.preview.visibility = View.VISIBLE
            binding.preview.setImageDrawable(drawable)
        }
    }

    override fun l(menu: MenuEntry, item: MenuState) {
        val menuController = target as MenuController
        // Only the task posted with this menu as its token is cancelled.
        menuController.handler.removeCallbacksAndMessages(menu)
    }

    fun removeRoute(route: Route) {
        // LinkedHashSet is not thread-safe. Removal locks this delegate, which protects the set
        // only where other access locks the same object.
        synchronized(this) {
            (target as LinkedHashSet<Any>).remove(route)
        }
    }

    override fun onBillingServiceDisconnected() {
        with(target as BillingClientHolder) {
            // Indicate that the connection has been terminated.
            isConnected = false

            handleConnectionFailure()
        }
    }

    override fun onBillingSetupFinished(billingResult: com.android.billingclient.api.g_2) {
        val responseCode = billingResult.a
        with(target as BillingClientHolder) {
            // 0 is the billing OK code. On success the retry delay is reset to 1000 ms and each
            // product id is queried on its own. Failures leave the delay as it is.
            if (responseCode == 0) {
                retryDelayMillis = 1000L
                isConnected = true

                queryProducts(Arrays.asList(ProductIds.secondaryId))

                queryProducts(Arrays.asList(ProductIds.primaryId))

            } else {
                handleConnectionFailure()
            }
        }
    }

    fun blurBitmap(bitmap: Bitmap, radius: Int): Bitmap {
        var r = radius
        // A radius of 0 returns the same instance, not a copy.
        if (r == 0) {
            return bitmap
        }
        val origScale: Float
        // ScriptIntrinsicBlur accepts radii only in (0, 25], so a larger radius shrinks the image
        // and blurs at 25. For example, radius 50 on 1000x800 gives scale 2, a 500x400 result and
        // radius 25. The returned bitmap is then smaller than the input. A negative radius is
        // rejected by setRadius.
        if (r > 25) {
            origScale = r / 25.toFloat()
            r = 25
        } else {
            origScale = 1.0f
        }
        val blurredBitmap: Bitmap
        if (origScale == 1f) {
            // The blur is written into a copy, so the caller's bitmap is not changed.
            blurredBitmap = bitmap.copy(bitmap.config, false)
        } else {
            blurredBitmap = Bitmap.createScaledBitmap(
                bitmap, (bitmap.width / origScale).toInt(),
                (bitmap.height / origScale).toInt(), false
            )
        }
        val rs = target as RenderScript
        val inputAllocation = Allocation.createFromBitmap(rs, blurredBitmap)
        val outputAllocation = Allocation.createTyped(rs, inputAllocation.type)
        val blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        blurScript.setRadius(r.toFloat())
        blurScript.setInput(inputAllocation)
        blurScript.forEach(outputAllocation)
        outputAllocation.copyTo(blurredBitmap)
        // The allocations are destroyed only after copyTo has moved the result out.
        inputAllocation.destroy()
        outputAllocation.destroy()
        return blurredBitmap
    }

    companion object {
        @JvmStatic
        fun setViewElevation(
            request: ImageLoadRequest,
            view: View,
            config: ImageDisplayConfig?
        ) {
            if (view is AnimatedView) {
                view.applyElevation(request, view, config)
            } else {
                // The default shadow applies only when config is present, not disabled, its
                // condition holds for request, and it has no customShadow.
                val elevation =
                    if (config
                        != null && !ViewUtils.isDisabled(config) &&
                        (config.condition.evaluate(request) as Boolean) && config.customShadow == null
                    ) {
                        // This is a resource id, which is turned into pixels below. 0 skips the
                        // lookup.
                        R.dimen.ia_default_shadow_elevation
                    } else {
                        0
                    }
                view.elevation =
                    if (elevation != 0) view.resources.getDimension(elevation) else 0f
            }
        }

        @JvmStatic
        fun flipHorizontally(bitmap: Bitmap): Bitmap {
            // A -1 x scale mirrors around the y axis. createBitmap moves the result back into
            // bounds, so the size is unchanged.
            val matrix = Matrix().apply { preScale(-1f, 1f) }
            val flippedBitmap =
                Bitmap.createBitmap(
                    bitmap,
                    0, 0, bitmap.width, bitmap.height, matrix, false
                )
            // 160 is DisplayMetrics.DENSITY_DEFAULT. The source bitmap's density is not kept,
            // which affects how the bitmap is scaled when drawn.
            flippedBitmap.density = 160
            return flippedBitmap
        }
    }

}
