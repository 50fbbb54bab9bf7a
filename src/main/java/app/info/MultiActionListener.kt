/*
 * Handles clicks whose target object and payload both depend on the action code. These actions
 * open a store page, toggle app or archive selection, save a debug switch, and delete all
 * archives. Action 1 builds a confirmation dialog and wires its confirm button to a new instance
 * of this class with code 5. Code 5 has no branch of its own, so it runs the else branch, which
 * deletes every stored archive. The selection branches keep adapter rows, the bottom panel and its
 * count labels in step with the selected set.
 */
package app.info

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.main.AdPresenter
import app.main.AppSelectionListener
import app.main.LoaderCallback
import databinding.DialogSwitchBinding
import app.ui.showCustomDialog
import app.ui.DismissClickListener
import databinding.ContentBinding
import databinding.ContentLayoutBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.materialswitch.MaterialSwitch
import settings.AppSettings
import ru.quavilio.apkextractor.activity.MainActivity
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive
import java.util.Locale

/**
 * target and payload are cast without checks inside each branch, so a pair of the wrong types for
 * the action throws ClassCastException on click.
 */
class MultiActionListener(val target: Any, val action: Int, val payload: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        val d1 = payload
        when (action) {
            0 -> {
                val SCREEN_HOME = MainActivity.SCREEN_HOME
                val activity = target as MainActivity
                val packageName = (d1 as String) + "&referrer=utm_source%3Dsam"
                val uri = Uri.parse("market://details?id=$packageName")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the started activity off the back stack, and MULTIPLE_TASK with
                // NEW_DOCUMENT opens it as a separate document task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                // Any exception from starting it, such as no app handling market: URIs, is caught
                // and ignored, so the click then has no effect.
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                }
            }

            1 -> {
                val SCREEN_HOME = MainActivity.SCREEN_HOME
                val activity = target as MainActivity
                (d1 as PopupWindow).dismiss()
                val controller = activity.controller
                val host = controller.activity
                if (host != null) {
                    val callback = LoaderCallback(controller)
                    val root = LayoutInflater.from(host).inflate(2131492922, null, false)
                    // missingId tracks the lookup in progress and moves to the second id only
                    // after the first view is found, so the exception below names the first child
                    // that was absent.
                    var missingId = 2131296397
                    val cancelButton = ViewBindings.findChildViewById(root, 2131296397) as TextView?
                    if (cancelButton != null) {
                        missingId = 2131296398
                        val confirmButton = ViewBindings.findChildViewById(root, 2131296398) as TextView?
                        if (confirmButton != null) {
                            val layout = root as LinearLayout
                            val dialog = showCustomDialog(host, layout)
                            cancelButton.setOnClickListener(DismissClickListener(dialog, 1))
                            // Code 5 has no branch of its own, so confirming runs the else branch
                            // with the dialog as target and this LoaderCallback as payload.
                            confirmButton.setOnClickListener(MultiActionListener(dialog, 5, callback))
                            // Returning here skips the throw, which is reached only when either
                            // button is missing from the inflated layout.
                            return
                        }
                    }
                    val resourceName = root.resources.getResourceName(missingId)
                    throw NullPointerException("Missing required view with ID: $resourceName")
                }
            }

            2 -> {
                val controller = (target as AppSelectionListener).controller
                val activity = controller.activity
                if (activity != null) {
                    val adapter = controller.appAdapter
                    val app = d1 as AppInfo
                    val items = adapter.selectedItems
                    // Toggles membership: an app already selected is removed, any other is added.
                    // Both contains and remove rely on AppInfo equality.
                    if (items.contains(app)) {
                        items.remove(app)
                    } else {
                        items.add(app)
                    }
                    // The "UPDATE_SELECTION" payload lets the adapter rebind only the selection
                    // state of that one row.
                    adapter.notifyItemChanged(adapter.currentList.indexOf(app), "UPDATE_SELECTION")
                    val isEmpty = items.isEmpty()
                    val binding = activity.binding
                    // The action panel is visible only while at least one app is selected.
                    if (isEmpty) {
                        val linearLayout = ((binding.content as ContentBinding).listSection as ContentBinding).panel as LinearLayout
                        linearLayout.visibility = View.GONE
                    } else {
                        val linearLayout2 = ((binding.content as ContentBinding).listSection as ContentBinding).panel as LinearLayout
                        linearLayout2.visibility = View.VISIBLE
                    }
                    // Labels are rewritten only when the selection is not empty; an empty
                    // selection hides the panel, so its old counts are not shown. With 2 selected,
                    // each label reads "<text> (2)", formatted in the default locale.
                    if (!items.isEmpty()) {
                        val size = items.size
                        val format = String.format(Locale.getDefault(), "%s (%d)", activity.getText(2131886444), size)
                        val format2 = String.format(Locale.getDefault(), "%s (%d)", activity.getText(2131886443), size)
                        val format4 = String.format(Locale.getDefault(), "%s (%d)", activity.getText(2131886300), size)
                        val textView = ((binding.content as ContentBinding).listSection as ContentBinding).startView as TextView
                        textView.text = format
                        val textView2 = ((binding.content as ContentBinding).listSection as ContentBinding).middleView as TextView
                        textView2.text = format2
                        val textView3 = ((binding.content as ContentBinding).listSection as ContentBinding).endView as TextView
                        textView3.text = format4
                    }
                }
            }

            3 -> {
                val controller2 = (target as AdPresenter).controller
                val activity2 = controller2.activity
                if (activity2 != null) {
                    val adapter2 = controller2.archiveAdapter
                    val archive = d1 as Archive
                    val items2 = adapter2.selectedItems
                    // Same toggle as action 2, applied to archives through the archive adapter.
                    if (items2.contains(archive)) {
                        items2.remove(archive)
                    } else {
                        items2.add(archive)
                    }
                    adapter2.notifyItemChanged(adapter2.currentList.indexOf(archive), "UPDATE_SELECTION")
                    val isEmpty2 = items2.isEmpty()
                    val binding2 = activity2.binding
                    if (isEmpty2) {
                        val linearLayout3 = ((binding2.content as ContentBinding).backupSection as ContentLayoutBinding).panel as LinearLayout
                        linearLayout3.visibility = View.GONE
                    } else {
                        val linearLayout4 = ((binding2.content as ContentBinding).backupSection as ContentLayoutBinding).panel as LinearLayout
                        linearLayout4.visibility = View.VISIBLE
                    }
                    // The archive panel carries two count labels, so only the start and end views
                    // are updated.
                    if (!items2.isEmpty()) {
                        val size2 = items2.size
                        val format5 = String.format(Locale.getDefault(), "%s (%d)", activity2.getText(2131886432), size2)
                        val format6 = String.format(Locale.getDefault(), "%s (%d)", activity2.getText(2131886300), size2)
                        val textView4 = ((binding2.content as ContentBinding).backupSection as ContentLayoutBinding).startView as TextView
                        textView4.text = format5
                        val textView5 = ((binding2.content as ContentBinding).backupSection as ContentLayoutBinding).endView as TextView
                        textView5.text = format6
                    }
                }
            }

            4 -> {
                // The payload is the dialog's binding, and the switch state is read at click time.
                val isChecked = ((d1 as DialogSwitchBinding).optionSwitch as MaterialSwitch).isChecked
                val controller3 = (target as LoaderCallback).activity
                // Nothing is saved when no activity is attached.
                if (controller3.activity != null) {
                    val settings = AppSettings.instance()
                    settings.isDebugPurchases = isChecked
                    // The in-memory field is set before the preference write, and apply() writes
                    // in the background, so readers of the settings object see the new value at
                    // once.
                    settings.prefs.edit().putBoolean("PREF_DEBUG_PURCHASES", isChecked).apply()
                    // Turning debug purchases off also resets the remove-ads flag, both in memory
                    // and in preferences.
                    if (!isChecked && controller3.activity != null) {
                        val settings2 = AppSettings.instance()
                        settings2.isRemoveAds = false
                        settings2.prefs.edit().putBoolean("REMOVE_ADS", false).apply()
                    }
                }
            }

            else -> {
                (target as androidx.appcompat.app.AlertDialog).dismiss()
                // Reached for code 5 from the confirmation dialog, which is dismissed first.
                val controller4 = (d1 as LoaderCallback).activity
                if (controller4.activity != null) {
                    val adapter4 = controller4.archiveAdapter
                    // A copy is passed, so the clear() below does not empty the list handed to
                    // deleteArchives.
                    controller4.deleteArchives(ArrayList(adapter4.items))
                    val archives = adapter4.items
                    archives.clear()
                    // Re-running the filter with the current query refreshes the shown list from
                    // the now-empty items.
                    adapter4.filter.filter(adapter4.filterQuery)
                    // Saves the empty list, so the removal persists.
                    AppSettings.instance().saveArchives(archives)
                }
            }
        }
    }
}
