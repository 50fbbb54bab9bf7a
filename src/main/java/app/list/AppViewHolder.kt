/*
 * Binds one app row in one of two ways. A full bind fills the text fields, highlight and click
 * handler, and starts an icon load on a background executor. A bind with payloads only refreshes
 * the highlight. The holder keeps the current load's task so the adapter and the next full bind
 * can detach it.
 */
package app.list

import app.info.MultiActionListener
import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cache.IconCache
import rows.AppRowBinding
import androidx.core.content.ContextCompat
import executors.AppExecutors
import holders.RowBinding
import args.TaskArgs
import app.main.AppSelectionListener
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.model.AppInfo
import backgroundtask.IconLoadTask

class AppViewHolder(
  val binding: AppRowBinding
) : RecyclerView.ViewHolder(binding.root as LinearLayout) {

  /**
   * Task of the icon load started by the last full bind; it is null before the first bind and
   * after recycling.
   */
  var iconTask: TaskArgs? = null

  @SuppressLint("RestrictedApi", "SetTextI18n")
  fun bind(
    app: AppInfo,
    iconCache: IconCache,
    selectedItems: ArrayList<AppInfo>,
    listener: AppSelectionListener,
    payloads: List<Any>
  ) {
    // Only the payload UPDATE_SELECTION is acted on; any other payload leaves the row unchanged.
    if (payloads.isNotEmpty()) {
      // Partial update for selection
      payloads.forEach { payload ->
        if (payload == "UPDATE_SELECTION") {
          val color = if (selectedItems.contains(app)) {
            ContextCompat.getColor(itemView.context, 2131034976)
          } else {
            Color.TRANSPARENT
          }
          itemView.setBackgroundColor(color)
        }
      }
    } else {
      // Full bind
      val color = if (selectedItems.contains(app)) {
        ContextCompat.getColor(itemView.context, 2131034976)
      } else {
        Color.TRANSPARENT
      }
      itemView.setBackgroundColor(color)
      
      with(binding) {
        (titleView as TextView).text = app.title()
        (packageNameView as TextView).text = app.packageName()
        (sdkView as TextView).text = "SDK ${app.targetSdk()}"
        (versionView as TextView).text = " ## ${app.versionName()} ## ${app.versionCode()}"
        (sizeView as TextView).text = app.size()
        
        // The click listener receives the AppInfo bound to this row, so a reused holder gets a new
        // listener on every full bind.
        itemView.setOnClickListener(MultiActionListener(listener, 2, app))
    
        val pn: String = app.packageName()
        // Detach the previous icon load from this holder
        iconTask?.callback = null
        iconTask = null
        val packageManager = itemView.context.packageManager
        val utils: AppExecutors = App.utils
        val task: TaskArgs = TaskArgs(
          utils,
          iconCache,
          packageManager,
          RowBinding(this@AppViewHolder)
        )
        task.packageName = pn
        // Every full bind queues a new load, even for the same package; the task is stored after
        // queuing so the next bind or a recycle can detach it.
        utils.background.executor.execute(IconLoadTask(task, 0))
        iconTask = task
      }
    }
  }
}
