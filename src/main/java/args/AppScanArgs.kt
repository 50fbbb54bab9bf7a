package args

import app.main.LoaderCallback

import executors.AppExecutors

/**
 * The state of one installed-apps scan. TaskRunnable's last branch runs it on c's background
 * executor and posts the apps through c's main Handler to d (kind 14 of ResultRunnable); the
 * controller nulls d to drop a scan it no longer wants. limit and includeSplits are the scan
 * options the controller passes (10, false).
 */
class AppScanArgs(@JvmField val c: AppExecutors, @JvmField var d: LoaderCallback?, @JvmField val limit: Int, @JvmField val includeSplits: Boolean)
