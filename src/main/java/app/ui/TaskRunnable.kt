/*
 * Runs one of three jobs picked by kind, casting target to the type that job needs. Kind 27 starts
 * the billing connection, kind 28 restores the pending main screen, and any other kind scans
 * installed packages. The scan builds an AppInfo for each package it can resolve, then posts the
 * whole list to the handler held by the scan arguments.
 */
package app.ui

import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.text.format.Formatter
import app.main.MainScreenController
import app.media.TaggedDelegate
import billing.BillingClientHolder
import args.AppScanArgs
import java.io.File
import packages.PackageFlags
import results.ResultRunnable
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.model.AppInfo

class TaskRunnable(val kind: Int, val target: Any?) : Runnable {

    override fun run() {
        when (kind) {
            27 -> {
                val holder = target as BillingClientHolder
                val client = holder.billingClient
                // Nothing happens when the holder has no client yet.
                if (client != null) {
                    try {
                        client.startConnection(TaggedDelegate(25, holder))
                    } catch (se: java.lang.SecurityException) {
                        // A SecurityException from startConnection is handled as a disconnect, so
                        // the holder runs its disconnect path instead of the exception escaping
                        // the runnable.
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
                val loadTask = target as AppScanArgs
                val pm = App.instance.applicationContext.packageManager
                val result = ArrayList<AppInfo>()

                // From API 33 the flag-object overloads are used; older releases pass plain int
                // flags.
                val apps =
                    if (Build.VERSION.SDK_INT >= 33) pm.getInstalledApplications(PackageFlags.applicationFlags()) else pm.getInstalledApplications(
                        PackageManager.GET_META_DATA
                    )

                for (applicationInfo in apps) {
                    // A package removed between listing and lookup throws NameNotFoundException
                    // and is skipped, so the list holds only packages that resolved.
                    try {
                        val packageInfo =
                            if (Build.VERSION.SDK_INT >= 33) pm.getPackageInfo(
                                applicationInfo.packageName, PackageFlags.packageInfoFlags()
                            ) else pm.getPackageInfo(applicationInfo.packageName, 0)

                        val targetSdkVersion = if (packageInfo.applicationInfo != null) packageInfo.applicationInfo!!.targetSdkVersion else 0
                        // longVersionCode exists only from API 28; older releases widen the int
                        // versionCode.
                        val versionCode = if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
                        val apkFile = File(applicationInfo.publicSourceDir)

                        // File.length returns 0 for a missing file, so the size shows as zero
                        // rather than failing.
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
                // The list is handed over once, after the loop, as a single ResultRunnable posted
                // to the handler taken from loadTask.
                val r = ResultRunnable(loadTask, 14, result)
                (loadTask.executors.mainHandler.target as Handler).post(r)
            }
        }
    }
}
