package args

import app.main.LoaderCallback

import executors.AppExecutors

/**
 * The state of one installed-apps scan. TaskRunnable's last branch runs it on the background
 * executor of executors and posts the apps through their main Handler to callback (kind 14 of
 * ResultRunnable); the controller nulls callback to drop a scan it no longer wants. limit and
 * includeSplits are the scan options the controller passes (10, false).
 */
class AppScanArgs(@JvmField val executors: AppExecutors, @JvmField var callback: LoaderCallback?, @JvmField val limit: Int, @JvmField val includeSplits: Boolean)
