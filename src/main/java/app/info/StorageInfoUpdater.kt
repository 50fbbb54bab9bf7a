/*
 * Refreshes the main screen's home section from a Runnable whose integer mode picks the work: mode
 * 0 only focuses the search field, and any other mode rebuilds the storage, device and screen
 * cards. For the rebuild, StatFs queries on the data directory and on each storage volume become
 * formatted strings and percentages. These go to the activity's top card, to newly inflated
 * per-volume cards, and to an animator and posted updaters that finish the colour and progress
 * changes later. The activity's controller holds the shared state: storage colour table, battery
 * receiver, sensor monitor, handler and info providers. After the storage cards are filled, the
 * battery receiver is registered, the sensor monitor started and the refresh runnable posted,
 * before the device and screen cards are filled.
 */
package app.info

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewbinding.ViewBindings
import callbacks.ImageCallback
import databinding.ScreenCardBinding
import backgroundtask.BitmapLoadTask
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.io.File
import java.lang.reflect.Array
import java.lang.reflect.Method
import java.util.Locale
import databinding.ContentBinding
import listeners.AnimatorUpdater
import databinding.ContentLayoutBinding
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.MainActivity
import ru.quavilio.apkextractor.model.StorageBean
import app.main.IndicatorUpdater
import app.ui.FileSizes
import app.ui.getScreenHeight
import app.ui.getScreenWidth
import app.ui.pickColor
import databinding.InfoCardBinding
import databinding.UsageCardBinding
import databinding.SearchBarBinding

/**
 * A Runnable, so it can be posted to a handler or view; activity and mode are fixed at
 * construction, so one instance always takes the same branch of run.
 */
class StorageInfoUpdater(
    private val activity: MainActivity,
    private val mode: Int
) : Runnable {

    override fun run() {

        when (mode) {

            0 -> {
                // Focus is requested only while a binding exists and the activity is not
                // finishing.
                if (activity.binding != null && !activity.isFinishing) {
                    ((activity.binding.content as ContentBinding).searchBar as SearchBarBinding).searchField.requestFocus()
                }
            }

            else -> {
                // Every mode other than 0 lands here; nothing happens for a finishing activity or
                // when the controller no longer holds an activity.
                if (!activity.isFinishing) {
                    val controller = activity.controller
                    if (controller.activity != null) {
                        // resetView runs before any card is filled or any storage item is added
                        // further down.
                        controller.resetView()

                        // ── Internal storage card ─────────────────────────────
                        val act = controller.activity
                        if (act != null) {
                            // Total bytes of the data partition are block size times block count,
                            // e.g. 4096-byte blocks × 15,625,000 blocks = 64,000,000,000 bytes;
                            // this total is reused below to recognise the internal volume in the
                            // volume list.
                            val totalSize = Environment.getDataDirectory().path
                                .let {
                                    val stat = StatFs(it)
                                    stat.blockSizeLong * stat.blockCountLong
                                }

                            // Available bytes count only the blocks open to apps, so used = total
                            // − available also counts space the system reserves.
                            val availableSize = Environment.getDataDirectory().path
                                .let {
                                    val stat = StatFs(it)
                                    stat.availableBlocksLong * stat.blockSizeLong
                                }

                            val usedSize = totalSize - availableSize

                            val totalStr = act.applicationContext.getString(R.string.total_memory) + " - " + FileSizes.formatSize(totalSize)
                            val usedStr  = act.applicationContext.getString(R.string.used_memory)  + " - " + FileSizes.formatSize(usedSize)

                            // The percentage currently shown is read before bindTopCard receives
                            // the new one, so it is the value the colour animation starts from.
                            val prevPct = (((act.binding.content as ContentBinding).homeSection as ContentLayoutBinding).storageCard as UsageCardBinding).progressIndicator.progress
                            // Multiplying by 100 before dividing keeps the integer result from
                            // collapsing to 0; 48 GB used of 64 GB gives 100×48/64 = 75, while 0.9
                            // percent truncates to 0.
                            val newPct  = ((100L * usedSize) / totalSize).toInt()

                            val prevColor = pickColor(prevPct, controller.storageColors)
                            val nextColor = pickColor(newPct,  controller.storageColors)
                            // pickColor maps a percentage to a colour from storageColors, so the
                            // 500 ms ARGB animator is created only when the new percentage falls
                            // on a different colour than the old one.
                            if (prevColor != nextColor) {
                                ValueAnimator.ofArgb(prevColor, nextColor).apply {
                                    duration = 500
                                    addUpdateListener(AnimatorUpdater(5, controller))
                                    start()
                                }
                            }

                            // Above 15 percent the big nine-patch background is chosen, at 15 or
                            // below the small one; 75 picks top_card_big and exactly 15 picks
                            // top_card_small.
                            val bgRes      = if (newPct > 15) R.drawable.top_card_big else R.drawable.top_card_small
                            val bgDrawable = ResourcesCompat.getDrawable(
                                act.applicationContext.resources, bgRes, act.applicationContext.theme
                            ) as NinePatchDrawable?
                            act.setTopCardBackground(bgDrawable)
                            act.bindTopCard(newPct, usedStr, totalStr, FileSizes.formatSize(usedSize), true)

                            // ── Storage volumes list ──────────────────────────
                            val appCtx = act.applicationContext
                            // Collects one StorageBean per volume with path, status, removable
                            // flag, total and available bytes; it stays empty if no volume can be
                            // read.
                            val storageList = ArrayList<StorageBean>()
                            val sm = appCtx.getSystemService(Context.STORAGE_SERVICE) as StorageManager

                            // From API 30 (R) StorageVolume exposes its directory publicly, so
                            // volumes are listed directly; older versions reach the same data
                            // through reflection in the else branch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                for (vol in sm.storageVolumes) {
                                    // A volume with no directory, for example one that is not
                                    // mounted, is skipped and gets no bean at all.
                                    val dir = vol.directory ?: continue
                                    val path = dir.absolutePath
                                    var total = 0L
                                    var avail = 0L
                                    // Sizes are read only for mounted volumes; other states, or a
                                    // StatFs call that throws, leave both at 0, and a zero total
                                    // later keeps the volume off screen.
                                    if (Environment.MEDIA_MOUNTED == vol.state) {
                                        try {
                                            val stat = StatFs(path)
                                            total = stat.blockSizeLong * stat.blockCountLong
                                        } catch (ignored: Exception) {}
                                        try {
                                            val stat = StatFs(path)
                                            avail = stat.availableBlocksLong * stat.blockSizeLong
                                        } catch (ignored: Exception) {}
                                    }
                                    // Any state other than "mounted" or "unmounted", such as
                                    // "removed", maps to UNKNOWN, as does a null state.
                                    val status = when (vol.state) {
                                        null -> StorageBean.Status.UNKNOWN
                                        "mounted" -> StorageBean.Status.MOUNTED
                                        "unmounted" -> StorageBean.Status.UNMOUNTED
                                        else -> StorageBean.Status.UNKNOWN
                                    }
                                    storageList.add(StorageBean(path, status, vol.isRemovable, total, avail))
                                }
                            } else {
                                // getVolumeList, getPath and isRemovable are looked up by name; if
                                // any lookup or call throws, the outer catch ends the loop and
                                // only the volumes added so far are shown.
                                try {
                                    val getVolumeList = sm.javaClass.getMethod("getVolumeList")
                                    val svClass = Class.forName("android.os.storage.StorageVolume")
                                    val getPath = svClass.getMethod("getPath")
                                    val isRemovable = svClass.getMethod("isRemovable")
                                    var getState: Method? = null
                                    // When getState cannot be found, the state comes from
                                    // Environment.getExternalStorageState for the volume's path
                                    // instead.
                                    try { getState = svClass.getMethod("getState") } catch (ignored: NoSuchMethodException) {}
                                    val volumes = getVolumeList.invoke(sm)
                                    // getVolumeList returns an array object, so
                                    // java.lang.reflect.Array reads its length and elements
                                    // without a typed cast.
                                    val count = Array.getLength(volumes)
                                    for (i in 0 until count) {
                                        val vol = Array.get(volumes, i)
                                        // A null path skips the volume; a null removable result
                                        // counts as not removable.
                                        val path = getPath.invoke(vol) as String? ?: continue
                                        val removable = isRemovable.invoke(vol) as Boolean? ?: false
                                        val state = if (getState != null) getState.invoke(vol) as String? else Environment.getExternalStorageState(File(path))
                                        var total = 0L
                                        var avail = 0L
                                        if (Environment.MEDIA_MOUNTED == state) {
                                            try { val stat = StatFs(path); total = stat.blockSizeLong * stat.blockCountLong } catch (ignored: Exception) {}
                                            try { val stat = StatFs(path); avail = stat.blockSizeLong * stat.availableBlocksLong } catch (ignored: Exception) {}
                                        }
                                        val status = when (state) {
                                            null -> StorageBean.Status.UNKNOWN
                                            "mounted" -> StorageBean.Status.MOUNTED
                                            "unmounted" -> StorageBean.Status.UNMOUNTED
                                            else -> StorageBean.Status.UNKNOWN
                                        }
                                        storageList.add(StorageBean(path, status, removable, total, avail))
                                    }
                                } catch (ignored: Exception) {}
                            }

                            // Render each storage device card
                            for (bean in storageList) {
                                // idx is the bean's position in storageList, so card titles number
                                // volumes by that position, including entries skipped by the check
                                // below.
                                val idx        = storageList.indexOf(bean)
                                // A non-removable volume whose total equals the data partition's
                                // total is treated as the internal storage already shown in the
                                // top card and gets no card; volumes with a zero total get none
                                // either.
                                val isInternal = bean.totalSize() == totalSize && !bean.isRemovable
                                if (bean.totalSize() != 0L && !isInternal) {
                                    val cardView = controller.activity?.let { owner ->
                                        val ctx = owner.applicationContext
                                        // The card is inflated through a ContextThemeWrapper with
                                        // the app theme so themed attributes resolve on the
                                        // application context; it is not attached to a parent, and
                                        // its layout params are set after it is returned.
                                        val root = LayoutInflater.from(ContextThemeWrapper(ctx, R.style.Theme_ApkExtractor))
                                            .inflate(2131492935, null, false)
                                        // A required child view of the card layout is absent
                                        fun missingView(id: Int): Nothing =
                                            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
                                        // Each child is found by id, and a missing one throws
                                        // NullPointerException naming the resource, so no card is
                                        // returned half-bound; this first lookup only checks that
                                        // the view exists.
                                        ViewBindings.findChildViewById<LinearLayout>(root, 2131296605) ?: missingView(2131296605)
                                        val iconView = ViewBindings.findChildViewById<ImageView>(root, 2131296645) ?: missingView(2131296645)
                                        val backgroundView = ViewBindings.findChildViewById<ShapeableImageView>(root, 2131296650) ?: missingView(2131296650)
                                        val progressIndicator = ViewBindings.findChildViewById<LinearProgressIndicator>(root, 2131296815) ?: missingView(2131296815)
                                        val statusText = ViewBindings.findChildViewById<TextView>(root, 2131296936) ?: missingView(2131296936)
                                        val removableText = ViewBindings.findChildViewById<TextView>(root, 2131296937) ?: missingView(2131296937)
                                        val sizeText = ViewBindings.findChildViewById<TextView>(root, 2131297040) ?: missingView(2131297040)
                                        val titleText = ViewBindings.findChildViewById<TextView>(root, 2131297001) ?: missingView(2131297001)
                                        val pathText = ViewBindings.findChildViewById<TextView>(root, 2131297002) ?: missingView(2131297002)
                                        val totalText = ViewBindings.findChildViewById<TextView>(root, 2131297052) ?: missingView(2131297052)
                                        val usedText = ViewBindings.findChildViewById<TextView>(root, 2131297053) ?: missingView(2131297053)
                                        val storageBinding = StorageCardBinding(
                                            root as MaterialCardView, iconView, backgroundView, progressIndicator,
                                            statusText, removableText, sizeText, titleText, pathText, totalText, usedText
                                        )
                                        // The layout's own title text gets the 1-based index
                                        // appended, so a title T at idx 1 becomes "T 2".
                                        titleText.text = String.format(Locale.getDefault(), "%s %d", titleText.text, idx + 1)
                                        pathText.text = ctx.getString(R.string.path) + " - " + bean.path()
                                        val usedBytes = bean.totalSize() - bean.availableSize()
                                        val colorPrev = pickColor(0, controller.storageColors)
                                        // Usage is rounded to the nearest percent: 30 GB used of
                                        // 64 GB is 46.875, which rounds to 47.
                                        val usedPct   = Math.round(usedBytes * 100.0f / bean.totalSize())
                                        // A volume with some bytes used but under half a percent
                                        // would round to 0 and is raised to 1; 200 MB of 128 GB is
                                        // about 0.15 percent, giving 1.
                                        val safePct   = if (usedBytes > 0L && usedPct == 0) 1 else usedPct
                                        val colorCur  = pickColor(safePct, controller.storageColors)
                                        // Indicator and background start at the colour for 0
                                        // percent; IndicatorUpdater, posted to the indicator's
                                        // queue, receives safePct with the target and starting
                                        // colours to run later on the UI thread.
                                        progressIndicator.setIndicatorColor(colorPrev)
                                        backgroundView.setBackgroundColor(colorPrev)
                                        val totalStr = ctx.getString(R.string.total_memory) + " - " + FileSizes.formatSize(bean.totalSize())
                                        val usedStr  = ctx.getString(R.string.used_memory)  + " - " + FileSizes.formatSize(bean.used)
                                        totalText.text = totalStr
                                        usedText.text = usedStr
                                        sizeText.text = FileSizes.formatSize(bean.totalSize())
                                        // The when is exhaustive over the three Status values, so
                                        // no else branch is needed; each line is a label string, "
                                        // - ", then the mapped value.
                                        statusText.text = ctx.getString(R.string.java_class_name) + " - " + ctx.getString(
                                            when (bean.status()) {
                                                StorageBean.Status.MOUNTED -> R.string.status_mounted
                                                StorageBean.Status.UNMOUNTED -> R.string.status_unmounted
                                                StorageBean.Status.UNKNOWN -> R.string.status_unknown
                                            })
                                        // Yes or no is chosen from isRemovable and appended to the
                                        // label the same way.
                                        removableText.text = ctx.getString(R.string.code_name) + " - " + if (bean.isRemovable) ctx.getString(
                                            R.string.yes
                                        ) else ctx.getString(R.string.no)
                                        // The icon is decoded by BitmapLoadTask at a third of the
                                        // screen width and height, and the callback receives
                                        // storageBinding together with the controller.
                                        val iconCallback = ImageCallback(controller, 8, storageBinding)
                                        BitmapLoadTask(App.imageLoader, iconCallback).load(2131165534, getScreenWidth() / 3, getScreenHeight() / 3)
                                        progressIndicator.post(IndicatorUpdater(controller, storageBinding, safePct, colorCur, colorPrev))
                                        root
                                    }
                                    // cardView is null only when controller.activity was null at
                                    // that point; then the volume is left out.
                                    if (cardView != null) {
                                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the card
                                        // fills the width and wraps its height; the "STORAGE" tag
                                        // marks it as a storage item.
                                        cardView.layoutParams = ViewGroup.LayoutParams(-1, -2)
                                        cardView.tag = "STORAGE"
                                        act.addStorageItem(cardView)
                                    }
                                }
                            }
                        }

                        // ── Battery receiver and refresh task ─────────────────
                        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                        // The receiver is registered on the application context and listens for
                        // ACTION_BATTERY_CHANGED broadcasts.
                        controller.activity!!.applicationContext.registerReceiver(controller.batteryReceiver, batteryFilter)
                        controller.sensorMonitor.start()
                        // The refresh runnable is posted rather than called, so it runs from the
                        // handler's queue after this run has returned.
                        controller.handler.post(controller.refreshRunnable)

                        // ── Device info card ──────────────────────────────────
                        val act4 = controller.activity!!
                        // Each device value is fetched from deviceInfo with the application
                        // context and written unchanged into the matching text view of the device
                        // card.
                        val deviceName = controller.deviceInfo.getDevice(act4.applicationContext)
                        val hardware = controller.deviceInfo.getHardware(act4.applicationContext)
                        val product = controller.deviceInfo.getProduct(act4.applicationContext)
                        val manufacturer = controller.deviceInfo.getManufacturer(act4.applicationContext)
                        val osVersion = controller.deviceInfo.getVersion(act4.applicationContext)
                        val model = controller.deviceInfo.getModel(act4.applicationContext)
                        val nfcSupport = controller.deviceInfo.getNfc(act4.applicationContext)
                        val irSupport = controller.deviceInfo.getIrPort(act4.applicationContext)
                        // The device card binding is reached through the content and home-section
                        // bindings, with casts at each step.
                        val deviceCard = ((act4.binding.content as ContentBinding).homeSection as ContentLayoutBinding).deviceCard as InfoCardBinding
                        deviceCard.deviceText.text = deviceName
                        deviceCard.hardwareText.text = hardware
                        (deviceCard.productText as TextView).text = product
                        deviceCard.manufacturerText.text = manufacturer
                        (deviceCard.versionText as TextView).text = osVersion
                        (deviceCard.modelText as TextView).text = model
                        (deviceCard.nfcText as TextView).text = nfcSupport
                        deviceCard.irPortText.text = irSupport

                        // ── Screen info card ──────────────────────────────────
                        val act2 = controller.activity!!
                        // Screen values come from screenInfo with the application context and go
                        // unchanged into the screen card's text views, each cast to TextView
                        // before its text is set.
                        val screenRes = controller.screenInfo.getPixelResolution(act2.applicationContext)
                        val screenDp = controller.screenInfo.getDpResolution(act2.applicationContext)
                        val screenDiagonal = controller.screenInfo.getDiagonal(act2.applicationContext)
                        val screenAspect = controller.screenInfo.getAspectRatio(act2.applicationContext)
                        val screenDims = controller.screenInfo.getScreenDimensions(act2.applicationContext)
                        val screenDensity = controller.screenInfo.getDensityBucket(act2.applicationContext)
                        // The screen card binding is reached along the same content and
                        // home-section path as the device card.
                        val screenCard = ((act2.binding.content as ContentBinding).homeSection as ContentLayoutBinding).screenCard as ScreenCardBinding
                        (screenCard.pixelResolutionText as TextView).text = screenRes
                        (screenCard.dpResolutionText as TextView).text = screenDp
                        (screenCard.diagonalText as TextView).text = screenDiagonal
                        (screenCard.aspectRatioText as TextView).text = screenAspect
                        (screenCard.dimensionsText as TextView).text = screenDims
                        (screenCard.densityText as TextView).text = screenDensity
                    }
                }
            }
        }
    }
}
