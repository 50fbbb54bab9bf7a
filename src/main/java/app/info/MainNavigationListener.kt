/*
 * Turns a click into one of several screen or task operations, chosen by the fixed action code
 * given at construction. Most branches call straight into MainActivity or its controller. Actions
 * 3 and 4 share one pattern: detach any earlier task held by the controller, build a new argument
 * object from the current selection, store it on the controller, and submit a task to its
 * background executor. Action 6 opens a web page and shows a short toast when nothing can handle
 * it. Any other code returns the intro pager to its first page.
 */
package app.info

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import databinding.IntroBinding
import androidx.viewpager2.widget.ViewPager2
import databinding.ContentBinding
import args.ShareAppsArgs
import executors.AppExecutors
import executors.ExecutorHolder
import java.lang.ref.WeakReference
import app.main.AppSelectionListener
import app.main.AdPresenter
import backgroundtask.ArchiveLoadTask
import backgroundtask.ShareAppsTask
import args.ArchiveTaskArgs
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.activity.MainActivity

/**
 * Each instance handles one action, so several listeners are created with different codes and
 * attached to different views.
 */
class MainNavigationListener(val activity: MainActivity, val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        val activity2 = activity
        // Codes 0 to 7 have explicit branches; any other value falls to the else branch, which
        // resets the intro pager.
        when (action) {
            0 -> {
                val SCREEN_HOME = MainActivity.SCREEN_HOME
                activity2.showSearchProgress()
            }

            1 -> {
                activity2.resetSearch()
            }

            // Starts the registered result launcher with no input; the result goes to whatever
            // callback was registered with that launcher.
            2 -> activity2.activityResultLauncher.launch(null)
            3 -> {
                val controller = activity.controller
                val activity3 = controller.activity
                // With no activity attached to the controller, the click does nothing and no task
                // is started.
                if (activity3 != null) {
                    val previousTask = controller.archiveTask
                    // Clearing the old task's weak reference and its listener before replacing it
                    // means that task can no longer reach the old context or callback through
                    // these fields; the controller then holds only the new task.
                    if (previousTask != null) {
                        (previousTask.reference as WeakReference<*>).clear()
                        previousTask.listener = null
                        controller.archiveTask = null
                    }
                    // The application context is passed rather than the activity, and
                    // AppSelectionListener wraps the controller as the callback.
                    val task = ArchiveTaskArgs(App.utils, activity3.applicationContext, AppSelectionListener(controller))
                    controller.archiveTask = task
                    val selectedItems = controller.appAdapter.selectedItems
                    // The task's list is cleared and refilled, so it holds the selection as it was
                    // at click time: with 3 apps selected, the task gets 3 items, and later
                    // selection changes do not alter them.
                    val taskItems = task.items as ArrayList<Any?>
                    taskItems.clear()
                    taskItems.addAll(selectedItems)
                    val executors = task.executors.background
                    // Runs on the background executor, so the click handler returns at once.
                    executors.executor.execute(ArchiveLoadTask(task, 0))
                }
            }

            4 -> {
                val controller2 = activity.controller
                val activity4 = controller2.activity
                if (activity4 != null) {
                    // Same replacement pattern as action 3, using shareAppsTask: the old instance is
                    // detached before a new one is stored.
                    val previousTask = controller2.shareAppsTask
                    if (previousTask != null) {
                        (previousTask.context as WeakReference<*>).clear()
                        previousTask.listener = null
                        controller2.shareAppsTask = null
                    }
                    // Same steps as action 3, but AdPresenter wraps the controller as the
                    // callback.
                    val task = ShareAppsArgs(App.utils, activity4.applicationContext, AdPresenter(controller2))
                    controller2.shareAppsTask = task
                    val selectedItems2 = controller2.appAdapter.selectedItems
                    val taskItems = task.apps as ArrayList<Any?>
                    taskItems.clear()
                    taskItems.addAll(selectedItems2)
                    val executors2 = (task.executors as AppExecutors).background as ExecutorHolder
                    executors2.executor.execute(ShareAppsTask(task, 0))
                }
            }

            5 -> activity2.controller.hideInstalledBar()
            6 -> {
                val activity5 = activity.controller.activity
                // Skipped entirely when the controller has no activity.
                if (activity5 != null) {
                    val data = Uri.parse("https://developer.example/app")
                    val intent = Intent(Intent.ACTION_VIEW, data)
                    // resolveActivity checks for a handler first, and the catch covers a start
                    // that still fails. Both paths show the same toast, and duration 0 is
                    // Toast.LENGTH_SHORT.
                    if (intent.resolveActivity(activity5.getPackageManager()) != null) {
                        try {
                            activity5.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(activity5.getApplicationContext(), activity5.getString(2131886222), 0).show()
                        }
                    } else {
                        Toast.makeText(activity5.getApplicationContext(), activity5.getString(2131886222), 0).show()
                    }
                }
            }

            7 -> {
                activity2.controller.finishOnboarding()
            }
            else -> {
                (((activity.binding.content as ContentBinding).introSection as IntroBinding).pager as ViewPager2).setCurrentItem(0)
            }
        }
    }
}
