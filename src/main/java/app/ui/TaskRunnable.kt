package app.ui

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Trace
import android.text.format.Formatter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.activity.k_2
import androidx.activity.p_2
import androidx.emoji2.text.q_2
import androidx.fragment.app.M_2
import androidx.fragment.app.w_2
import androidx.lifecycle.D_2
import androidx.lifecycle.m_2
import app.main.MainScreenController
import app.media.TaggedDelegate
import billing.BillingClientHolder
import com.google.android.gms.internal.ads.Lx
import com.google.android.gms.internal.ads.bH
import com.google.android.gms.internal.ads.je
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.internal.z_2
import com.google.android.material.navigation.NavigationView
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import common.FileNames
import deferred.DeferredApplier
import div.DivViewGroup
import div.VisibilityTracker
import drawer.DrawerBinding
import executor.SerialExecutor
import fonts.TypefaceCompatHelper
import io.appmetrica.analytics.impl.e2_2
import io.appmetrica.analytics.impl.i1_2
import java.io.File
import java.lang.reflect.Method
import layout.LayoutHost
import navigation.NavigationCallback
import navigation.NavigationEvent
import packages.PackageFlags
import results.ResultRunnable
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.model.AppInfo
import sheet.SheetBinding
import system.ColorResolver
import tasks.ListenerTask
import tracing.Tracing
import util.FontFileUtils
import util.ViewUtils
import work.WorkRunner

/**
 * Runs one of many small jobs chosen by kind. The type of target depends on kind, and a mismatch
 * throws ClassCastException.
 */
class TaskRunnable(val kind: Int, val target: Any?) : Runnable {

    /**
     * Wraps a lambda as kind 1.
     */
    constructor(callback: Function0<*>) : this(1, callback)

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as Activity
                if (activity.isFinishing) return
                // From API 28 recreate() is used directly.
                if (Build.VERSION.SDK_INT >= 28) {
                    activity.recreate()
                    return
                }

                // Only API 26 and 27 relaunch through the reflected method; other older versions
                // call recreate() inside the patch.
                val needsReflection = Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27
                val relaunchMethod: Method? = RecreateReflection.requestRelaunchMethod
                var recreated = false
                // Falls back to a plain recreate() when a reflected method needed on this API
                // level is missing.
                if (needsReflection && relaunchMethod == null || RecreateReflection.performStopMethod == null && RecreateReflection.performStopLegacyMethod == null) {
                    // skip patch
                } else {
                    try {
                        val token = RecreateReflection.tokenField.get(activity)
                        // The thread is only read once a token exists.
                        val thread = if (token != null) RecreateReflection.mainThreadField.get(activity) else null

                        if (token != null && thread != null) {
                            val application = activity.application
                            val callbackOnHandler = ActivityRecreateCallback(activity)
                            // Registered and posted before the relaunch, so they are in place when
                            // it happens.
                            application.registerActivityLifecycleCallbacks(callbackOnHandler)
                            RecreateReflection.mainHandler.post(Lx(callbackOnHandler, 1, token))
                            try {
                                if (needsReflection) {
                                    relaunchMethod!!.invoke(
                                        thread, token, null, null, 0, false, null, null, false, false
                                    )
                                } else {
                                    activity.recreate()
                                }
                            } finally {
                                // Posted in finally so it is queued even if the relaunch throws.
                                RecreateReflection.mainHandler.post(Lx(application, 2, callbackOnHandler))
                            }
                            recreated = true
                        }
                    } catch (ignored: Throwable) {
                        // Reflection failed.
                    }
                }
                // Any path that did not complete above, including a swallowed reflection failure,
                // ends in a plain recreate().
                if (!recreated) {
                    activity.recreate()
                }
            }
            1 -> {
                (target as Function0<*>).invoke()
            }
            2 -> {
                (target as LayoutHost).requestLayout()
            }
            3 -> {
                val viewGroup = target as DivViewGroup
                var i = 0
                // Every child is released before all are removed at once.
                while (i < viewGroup.childCount) {
                    ViewUtils.releaseView(
                        viewGroup.releaseViewVisitor,
                        viewGroup.getChildAt(i) ?: throw IndexOutOfBoundsException()
                    )
                    i++
                }
                viewGroup.removeAllViews()
            }
            4 -> {
                val tracker = target as VisibilityTracker
                tracker.isScheduled = false
            }
            5 -> {
                val behavior = target as DeferredApplier
                // The pending value is applied only if still pending; the flag is cleared either
                // way.
                if (behavior.isPending) {
                    behavior.apply(behavior.pendingValue, true)
                }
                behavior.isPending = false
            }
            6 -> {
                val runnableHolder = target as k_2
                val runnable = runnableHolder.c
                if (runnable != null) {
                    runnable.run()
                    // Cleared after running so a later pass does not run the same runnable again.
                    runnableHolder.c = null
                }
            }
            7 -> {
                p_2.a(target as p_2)
            }
            8 -> {
                val emojiCompat = target as q_2
                // Nothing is loaded when i is null. The lock is held only for this check, not
                // during the load.
                synchronized(emojiCompat.e) {
                    if (emojiCompat.i == null) {
                        return
                    }
                }
                // Any failure goes to onFailed; b() runs on both paths.
                try {
                    val metadataRepo = buildEmojiMetadata(emojiCompat)
                    synchronized(emojiCompat.e) {
                        emojiCompat.i?.onLoaded(metadataRepo)
                    }
                    emojiCompat.b()
                } catch (t: Throwable) {
                    synchronized(emojiCompat.e) {
                        emojiCompat.i?.onFailed(t)
                    }
                    emojiCompat.b()
                }
            }
            9 -> {
                val fragmentStateManager = target as w_2
                val result = fragmentStateManager.e_3
                fragmentStateManager.Q.f.b(result)
                // Cleared after handing it on so the value is delivered once.
                fragmentStateManager.e_3 = null
            }
            10 -> {
                val iterator = (target as M_2).n.iterator()
                // Any element in n is unexpected and makes this throw.
                if (iterator.hasNext()) {
                    throw FileNames.unexpectedElement(iterator)
                }
            }
            11 -> {
                val lifecycleRegistry = target as D_2
                val i2 = lifecycleRegistry.c
                val provider = lifecycleRegistry.g
                // ON_PAUSE needs c to be zero; ON_STOP also needs b zero and d set, which the step
                // above may just have set.
                if (i2 == 0) {
                    lifecycleRegistry.d = true
                    provider.d(m_2.ON_PAUSE)
                }
                if (lifecycleRegistry.b == 0 && lifecycleRegistry.d) {
                    provider.d(m_2.ON_STOP)
                    lifecycleRegistry.e = true
                }
            }
            12 -> {
                val carouselLayoutManager = target as CarouselLayoutManager
                carouselLayoutManager.F0()
            }
            13 -> {
                val editText = target as EditText
                editText.requestFocus()
                // Posting lets focus settle before kind 14 shows the keyboard.
                editText.post(TaskRunnable(14, editText))
            }
            14 -> {
                val view = target as View
                val inputMethodManager = ColorResolver.getInputMethodManager(view.context) as InputMethodManager
                inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
            15 -> {
                val binding = target as DrawerBinding
                val backHelper = binding.callback as NavigationCallback?
                backHelper?.onNavigation(
                    binding.event as NavigationEvent,
                    binding.navigationView as NavigationView,
                    true
                )
            }
            16 -> {
                val autocom = target as com.google.android.material.textfield.c_2
                autocom.t(true)
            }
            17 -> {
                val auto = target as com.google.android.material.textfield.h
                val isDropDownPopupActive =
                    auto.h.isPopupShowing
                // The current popup state is passed on and remembered in m.
                auto.t(isDropDownPopupActive)
                auto.m = isDropDownPopupActive
            }
            18 -> {
                val textInputLayout = target as TextInputLayout
                textInputLayout.e_3.requestLayout()
            }
            19 -> {
                val presenter = target as com.google.android.material.timepicker.e_2
                presenter.m()
            }
            20 -> {
                val remoteImpl = target as com.monetization.ads.mediation.banner.d_2
                com.monetization.ads.mediation.banner.e_2.b(remoteImpl)
            }
            21 -> {
                val runner = target as WorkRunner
                val task = ListenerTask(14, runner)
                (runner.executor as SerialExecutor).execute(task)
            }
            22 -> {
                val result = target as io.appmetrica.analytics.impl.e_2
                result.a()
            }
            23 -> {
                e2_2.a(target as e2_2)
            }
            24 -> {
                (target as i1_2).e()
            }
            25 -> {
                i1_2.a(target as Array<Any?>)
            }
            26 -> {
                val binding = target as SheetBinding
                binding.isPending = false
                val behavior =
                    binding.behavior as SideSheetBehavior<*>
                val helper = behavior.j
                // While continueSettling reports more movement, settle is called again and this
                // run ends. Once it stops, w is applied only when i equals 2.
                if (helper != null && helper.continueSettling()) {
                    binding.settle(binding.targetState)
                    return
                }
                if (behavior.i == 2) {
                    behavior.w(binding.targetState)
                }
            }
            27 -> {
                val holder = target as BillingClientHolder
                val client = holder.billingClient
                if (client != null) {
                    try {
                        // A SecurityException from g is treated as a disconnect.
                        client.g(TaggedDelegate(25, holder))
                    } catch (se: java.lang.SecurityException) {
                        holder.onDisconnected()
                    }
                }
            }
            28 -> {
                val mainScreenController = target as MainScreenController
                mainScreenController.restorePendingScreen()
                return
            }
            else -> {
                // Any other kind lists installed apps and posts the result to a Handler.
                val loadTask = target as bH
                val pm = App.instance.applicationContext.packageManager
                val result = ArrayList<AppInfo>()

                // From API 33 flags come from PackageFlags; older versions pass GET_META_DATA.
                val apps =
                    if (Build.VERSION.SDK_INT >= 33) pm.getInstalledApplications(PackageFlags.applicationFlags()) else pm.getInstalledApplications(
                        PackageManager.GET_META_DATA
                    )

                for (applicationInfo in apps) {
                    // A package removed between listing and lookup throws NameNotFoundException
                    // and is skipped.
                    try {
                        val packageInfo =
                            if (Build.VERSION.SDK_INT >= 33) pm.getPackageInfo(
                                applicationInfo.packageName, PackageFlags.packageInfoFlags()
                            ) else pm.getPackageInfo(applicationInfo.packageName, 0)

                        // targetSdkVersion is 0 when packageInfo has no applicationInfo.
                        val targetSdkVersion = if (packageInfo.applicationInfo != null) packageInfo.applicationInfo!!.targetSdkVersion else 0
                        // longVersionCode exists only from API 28.
                        val versionCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
                        val apkFile = File(applicationInfo.publicSourceDir)

                        // File.length() is 0 when the APK is missing or unreadable.
                        val sizeFormatted = Formatter.formatFileSize(App.instance.applicationContext, apkFile.length())
                        val appInfo = AppInfo(
                            App.instance.applicationContext.packageManager.getApplicationLabel(applicationInfo).toString(),
                            applicationInfo.packageName,
                            applicationInfo.sourceDir,
                            applicationInfo.publicSourceDir,
                            packageInfo.versionName,
                            versionCode,
                            packageInfo.applicationInfo != null && packageInfo.applicationInfo!!.flags and 1 != 0,
                            sizeFormatted,
                            apkFile.length(),
                            applicationInfo.dataDir,
                            applicationInfo.nativeLibraryDir,
                            apkFile.lastModified(),
                            targetSdkVersion
                        )
                        result.add(appInfo)
                    } catch (ignored: PackageManager.NameNotFoundException) {
                    }
                }
                // Posted so the list is delivered on that Handler's thread.
                val r = ResultRunnable(loadTask, 14, result)
                (((loadTask.c as z_2).d as TaggedDelegate).value as Handler).post(r)
            }
        }
    }

    companion object {

        @Throws(Throwable::class)
        private fun buildEmojiMetadata(emojiCompat: q_2): je {
            val fontInfo = emojiCompat.d()
            val resultCode = fontInfo.resultCode
            if (resultCode == 2) {
                synchronized(emojiCompat.e) {}
            }
            if (resultCode != 0) {
                throw RuntimeException(
                    "fetchFonts result is not OK. (" + resultCode + ")"
                )
            }
            // Each beginSection is closed in a finally, so trace sections stay balanced when a
            // step throws.
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = emojiCompat.b
                val fonts = arrayOf(fontInfo)
                Tracing.beginSection("TypefaceCompat.createFromFontInfo")
                val typeface = try {
                    TypefaceCompatHelper.impl.M(
                        context, fonts, 0
                    )
                } finally {
                    Trace.endSection()
                }
                val buffer = FontFileUtils.mapFile(emojiCompat.b, fontInfo.uri)
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    val metadata = je(
                        typeface, FontFileUtils.readMetadata(buffer)
                    )
                    return metadata
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
        }
    }
}
