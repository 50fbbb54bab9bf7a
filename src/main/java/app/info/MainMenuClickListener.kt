/*
 * Handles clicks for the main screen, its menus and some dialogs, choosing one action per listener
 * from the kind number fixed at construction. Many branches go through activity.controller and
 * return early when its activity is gone. The actions switch pager pages or lists, copy device or
 * screen text, start purchases, open web, mail and store intents, delete or share the selected
 * archives, clear the search, and open dialogs. Any kind not matched inflates a popup menu
 * anchored to the clicked view and binds its own item to another listener.
 */
package app.info

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast

import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import databinding.ListModeDialogBinding
import databinding.MenuMainBinding
import databinding.DialogSwitchBinding
import app.main.AppSelectionListener
import app.main.LoaderCallback
import settings.AppSettings
import app.ui.copyToClipboard
import app.ui.dpToPx
import app.ui.getScreenHeight
import app.ui.getScreenWidth
import app.ui.openStorePage
import app.ui.shareApp
import app.ui.showCustomDialog
import app.ui.DialogButtonListener
import app.ui.DismissClickListener
import app.ui.TabSelectListener

import backgroundtask.ShareArchiveTask

import args.ShareArchivesArgs

import java.util.Locale

import kotlin.math.min

import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.MainActivity

/**
 * One instance is bound per clickable view; onClick ignores the view it receives except in the
 * popup branch, which uses it as the anchor and reads its position and insets.
 */
class MainMenuClickListener(
    @JvmField val activity: MainActivity,
    @JvmField val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {

            // Kinds 0 and 1 only move the pager, to pages 1 and 2, with no controller check.
            0 -> {
                activity.binding.content.pagerHolder.pager.currentItem = 1
            }

            1 -> {
                activity.binding.content.pagerHolder.pager.currentItem = 2
            }

            // Kinds 2 and 3 pass list index 0 or 1 to the controller's selectList.
            2 -> {
                activity.controller.selectList(0)
            }

            3 -> {
                activity.controller.selectList(1)
            }

            // The device text is built and copied with the application context rather than the
            // activity; nothing happens when the controller no longer holds an activity.
            4 -> {
                val controller = activity.controller
                val host = controller.activity
                if (host != null) {
                    val formattedText = controller.deviceInfo.getFormattedText(host.applicationContext)
                    copyToClipboard(host.applicationContext, formattedText)
                }
            }

            // Same as kind 4, but copies the screen info text.
            5 -> {
                val controller = activity.controller
                val host = controller.activity
                if (host != null) {
                    val formattedText = controller.screenInfo.getFormattedText(host.applicationContext)
                    copyToClipboard(host.applicationContext, formattedText)
                }
            }

            // Kinds 6 to 13 each map to one fixed product id string, so adding an amount means a
            // new kind and a new id in this list.
            6 -> {
                activity.controller.purchase("donate_1_5_dollar")
            }

            7 -> {
                activity.controller.purchase("donate_3_dollars")
            }

            8 -> {
                activity.controller.purchase("donate_5_dollars")
            }

            9 -> {
                activity.controller.purchase("donate_10_dollars")
            }

            10 -> {
                activity.controller.purchase("donate_15_dollars")
            }

            11 -> {
                activity.controller.purchase("donate_30_dollars")
            }

            12 -> {
                activity.controller.purchase("donate_50_dollars")
            }

            13 -> {
                activity.controller.purchase("donate_100_dollars")
            }

            14 -> {
                val controller = activity.controller
                // The tap counter lives on the controller, so taps add up across listener
                // instances: starting at 0, taps one to four raise it to 4, the fifth raises it to
                // 5, opens the dialog and resets it to 0, and a sixth tap starts again at 1.
                val host = controller.activity ?: return

                // The switch dialog opens once the item has been tapped five times
                if (++controller.tapCount >= 5) {
                    val callback = LoaderCallback(controller)
                    val binding = DialogSwitchBinding.inflate(LayoutInflater.from(host))
                    // The switch shows the saved debugMode value; a tap on it goes to
                    // MultiActionListener kind 4 together with the loader callback and this
                    // binding.
                    binding.optionSwitch.isChecked = AppSettings.getInstance().debugMode
                    val dialog = showCustomDialog(host, binding.root)
                    // The close button gets DismissClickListener kind 0 for this dialog.
                    binding.btnClose.setOnClickListener(DismissClickListener(dialog, 0))
                    binding.optionSwitch.setOnClickListener(MultiActionListener(callback, 4, binding))
                    controller.tapCount = 0
                }
            }

            // Opens the policy page. resolveActivity is checked first, and the try still catches
            // ActivityNotFoundException if the start fails anyway; both failure paths show the
            // same short toast.
            15 -> {
                val context = activity.controller.activity ?: return

                val intent = Intent(
                    Intent.ACTION_VIEW,
                    "https://policy.example/document".toUri()
                )

                if (intent.resolveActivity(context.packageManager) != null) {
                    try {
                        context.startActivity(intent)
                    } catch (_: ActivityNotFoundException) {
                        Toast.makeText(
                            context.applicationContext,
                            context.getString(R.string.unable_to_find_app),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        context.applicationContext,
                        context.getString(R.string.unable_to_find_app),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            16 -> {
                val context = activity.controller.activity ?: return

                // Gathers the app id, device, OS and locale values that form a diagnostics footer
                // in the feedback mail.
                val appId = context.packageName
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                val android = Build.VERSION.RELEASE
                val sdk = Build.VERSION.SDK_INT
                val locale = Locale.getDefault()
                val language = Locale.getDefault().displayLanguage

                // The body is HTML: five line breaks leave room to type above a small block set
                // off by a line of dashes, holding one value pair per line.
                val text = buildString {
                    append("<br><br><br><br><br><small>")
                    append("------------------------------------------------------------------------<br>App ID: ")
                    append(appId)
                    append("<br>Manufacturer: ")
                    append(manufacturer)
                    append(" Model: ")
                    append(model)
                    append("<br>Android version: ")
                    append(android)
                    append(" - ")
                    append(sdk)
                    // The app version text is a fixed literal inside this string, not read from
                    // the package at run time.
                    append("<br>App version: 1.0.24 - 24<br>Locale: ")
                    append(locale)
                    append(" - ")
                    append(language)
                    append("<br>")
                    append("</small>")
                }

                // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N);
                // older releases take the one-argument form, hence the deprecation suppression.
                @Suppress("DEPRECATION")
                val html = if (sdk >= Build.VERSION_CODES.N) {
                    Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(text)
                }

                // ACTION_SENDTO with a mailto URI leaves only mail apps as targets; the same
                // address is also put in EXTRA_EMAIL.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.fromParts("mailto", "contact@feedback.example", null)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@feedback.example"))
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "System App Remover feedback"
                )
                // toString on the parsed Spanned drops the tags, so the mail text is plain, with
                // line breaks where the br tags were.
                intent.putExtra(Intent.EXTRA_TEXT, html.toString())

                // startActivity throws ActivityNotFoundException when nothing can take the
                // chooser; the toast then takes the string resource id directly.
                try {
                    context.startActivity(
                        Intent.createChooser(
                            intent,
                            context.getString(R.string.settings_help_send_message_title)
                        )
                    )
                } catch (_: ActivityNotFoundException) {
                    Toast.makeText(
                        context.applicationContext,
                        R.string.unable_to_find_mail_app,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Same flow as kind 15, for the vendor site.
            17 -> {
                val context = activity.controller.activity ?: return

                val intent =
                    Intent(Intent.ACTION_VIEW, "https://vendor.example".toUri())

                if (intent.resolveActivity(context.packageManager) != null) {
                    try {
                        context.startActivity(intent)
                    } catch (_: ActivityNotFoundException) {
                        Toast.makeText(
                            context.applicationContext,
                            context.getString(R.string.unable_to_find_app),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        context.applicationContext,
                        context.getString(R.string.unable_to_find_app),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // Kinds 18 and 26 both open the donate screen, passing the current screen number.
            18 -> {
                if (activity.controller.activity != null) {
                    activity.controller.showDonateScreen(activity.controller.currentScreen)
                }
            }

            // Kinds 19 and 20 hand the MainActivity itself to the helpers, so they do not depend
            // on the controller's activity being set.
            19 -> {
                openStorePage(activity)
            }

            20 -> {
                shareApp(activity)
            }

            // Searches the store by publisher. Unlike kinds 15 and 17, it uses the MainActivity
            // directly, catches any Exception and shows a long toast.
            21 -> {
                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        "market://search?q=pub:Sample Publisher".toUri()
                    )

                if (intent.resolveActivity(activity.packageManager) != null) {
                    try {
                        activity.startActivity(intent)
                    } catch (_: Exception) {
                        Toast.makeText(
                            activity,
                            R.string.errror_msg_other_apps,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    Toast.makeText(activity, R.string.errror_msg_other_apps, Toast.LENGTH_LONG)
                        .show()
                }
            }

            // Deletes the selected archives. The selection is copied first, so the removal loop
            // walks a snapshot rather than adapter.selectedItems itself.
            22 -> {
                val context = activity.controller
                context.activity ?: return

                val adapter = context.archiveAdapter
                val toDelete = ArrayList(adapter.selectedItems)

                context.deleteArchives(toDelete)

                for (item in toDelete) {
                    adapter.items.remove(item)
                }

                // Re-running the filter with the current query rebuilds the shown list from the
                // shortened items.
                adapter.filter.filter(adapter.filterQuery)
                // The shortened list is saved, as delete-all does, so the deleted archives do not
                // come back at the next start.
                AppSettings.getInstance().saveArchives(adapter.items)
                context.hideArchiveBar()
            }

            // Shares the selected archives on a background executor. Any earlier task is detached
            // first, with its context cleared, its listener set to null and the controller's
            // reference dropped, so the controller holds at most one share task.
            23 -> {
                val context = activity.controller
                val host = context.activity ?: return

                val previous = context.shareArchivesTask
                if (previous != null) {
                    previous.context.clear()
                    previous.listener = null
                    context.shareArchivesTask = null
                }

                val task = ShareArchivesArgs(
                    App.utils,
                    host.applicationContext,
                    AppSelectionListener(context)
                )

                // The task is stored before it runs, so a later tap can find and detach it.
                context.shareArchivesTask = task

                // The archive list is refilled from the current selection just before
                // ShareArchiveTask kind 0 is queued on the background executor.
                val selected = task.archives
                selected.clear()
                selected.addAll(context.archiveAdapter.selectedItems)
                task.executors.background.executor.execute(ShareArchiveTask(task, 0))
            }

            // Clears the search field text, then resets the adapter query for the current screen:
            // screen 0 uses appAdapter and screen 6 uses archiveAdapter, while other screens only
            // get the cleared text.
            24 -> {
                activity.binding.content.searchBar.searchInput.setText("")
                val context = activity.controller

                if (context.activity != null) {
                    when (context.currentScreen) {
                        0 -> {
                            context.appAdapter.setQuery("")
                        }

                        6 -> {
                            context.archiveAdapter.setQuery("")
                        }
                    }
                }
            }

            25 -> {
                val context = activity.controller
                val host = context.activity ?: return

                // Screen 6 reads archiveListMode and every other screen reads appListMode.
                val checked =
                    if (context.currentScreen == 6) {
                        AppSettings.getInstance().archiveListMode
                    } else {
                        AppSettings.getInstance().appListMode
                    }

                val listener = AppSelectionListener(context)
                val binding = ListModeDialogBinding.inflate(LayoutInflater.from(host))
                val dialog =
                    showCustomDialog(host, binding.root)

                // Values 0, 1 and 2 select the all, apps and system tabs; for example, a stored 2
                // marks only system as selected, and a value outside 0 to 2 leaves no tab
                // selected.
                binding.all.isSelected = (checked == 0)
                binding.apps.isSelected = (checked == 1)
                binding.system.isSelected = (checked == 2)

                // OK and Cancel pass kinds 0 and 1 to DialogButtonListener, and each tab passes
                // its own index 0 to 2, all sharing one AppSelectionListener.
                binding.btnOk.setOnClickListener(DialogButtonListener(dialog, listener, 0))
                binding.btnCancel.setOnClickListener(DialogButtonListener(dialog, listener, 1))

                binding.all.setOnClickListener(TabSelectListener(binding, listener, 0))
                binding.apps.setOnClickListener(TabSelectListener(binding, listener, 1))
                binding.system.setOnClickListener(TabSelectListener(binding, listener, 2))
            }

            26 -> {
                if (activity.controller.activity != null) {
                    activity.controller.showDonateScreen(activity.controller.currentScreen)
                }
            }

            // Kind 27 forwards to the controller's back handling, and kind 28 opens the drawer.
            27 -> {
                activity.controller.onBackPressed()
            }

            28 -> {
                activity.binding.drawerLayout.open()
            }

            else -> {
                // Any other kind builds the main popup menu. It is measured with unspecified specs
                // so its natural height is known before the window is sized.
                val binding = MenuMainBinding.inflate(activity.layoutInflater)
                binding.root.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )

                val window = PopupWindow(binding.root)
                window.isFocusable = true
                window.elevation = dpToPx(4).toFloat()
                // The height is the smaller of the measured height and the screen height less
                // 100dp. For example, where 100dp is 300px, a 1200px menu on a 2000px screen keeps
                // 1200px, and on a 1400px screen it is cut to 1100px.
                window.height = min(
                    ((getScreenHeight() - dpToPx(100))).toDouble(),
                    binding.root.measuredHeight.toDouble()
                ).toInt()

                // Only the height is capped; the width follows the content.
                window.width = ViewGroup.LayoutParams.WRAP_CONTENT

                val insetsCompact = ViewCompat.getRootWindowInsets(view)
                // The keyboard counts as shown only when root insets exist and report the IME as
                // visible. For the offsets, an anchor in the right half shifts left by its own
                // width, else 8dp right, and opening upward moves by minus the anchor height minus
                // the menu height.
                val insetsBottom = insetsCompact != null && insetsCompact.isVisible(WindowInsetsCompat.Type.ime())

                // The menu opens above the anchor in the lower half of the screen or while the keyboard is shown
                window.showAsDropDown(
                    view,
                    if (view.x >= getScreenWidth() / 2.0f) -view.measuredWidth else dpToPx(
                        8
                    ),
                    if (view.y < getScreenHeight() / 2.0f && !insetsBottom) 0 else -view.measuredHeight - binding.root.measuredHeight,
                    Gravity.CENTER
                )

                // The "other" item is bound after the window is shown, handing the window itself
                // to MultiActionListener kind 1.
                binding.other.setOnClickListener(
                    MultiActionListener(activity, 1, window)
                )
            }
        }
    }
}
