/*
 * Binds one archive row in one of two ways. A full bind shows the archive's app details, its MD5
 * and creation time, sets the click handler and starts an icon load keyed by package name. A bind
 * with payloads only refreshes the highlight. The current load's task is kept on the holder so a
 * later bind or the adapter's recycling can detach it.
 */
package app.list

import app.info.MultiActionListener
import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cache.IconCache
import androidx.core.content.ContextCompat
import executors.AppExecutors
import app.media.TaggedDelegate
import args.TaskArgs
import app.main.AdPresenter
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive
import rows.ArchiveItemBinding
import backgroundtask.IconLoadTask

class ArchiveViewHolder(
  val binding: ArchiveItemBinding
) : RecyclerView.ViewHolder(binding.root as LinearLayout) {

  /**
   * Task of the icon load from the last full bind; null before the first bind and after recycling.
   */
  var iconTask: TaskArgs? = null

  @SuppressLint("RestrictedApi", "SetTextI18n")
  fun bind(
    archive: Archive,
    iconCache: IconCache,
    selectedItems: ArrayList<Archive>,
    listener: AdPresenter,
    payloads: List<Any>
  ) {
    // Only the UPDATE_SELECTION payload changes the row; other payloads are ignored.
    if (payloads.isNotEmpty()) {
      // Partial update for selection
      payloads.forEach { payload ->
        if (payload == "UPDATE_SELECTION") {
          val color = if (selectedItems.contains(archive)) {
            ContextCompat.getColor(itemView.context, 2131034976)
          } else {
            Color.TRANSPARENT
          }
          itemView.setBackgroundColor(color)
        }
      }
    } else {
      // Full bind
      val color = if (selectedItems.contains(archive)) {
        ContextCompat.getColor(itemView.context, 2131034976)
      } else {
        Color.TRANSPARENT
      }
      itemView.setBackgroundColor(color)
      
      // Title, package, SDK, version and size come from the archive's appInfo(), while MD5 and
      // creation time come from the archive itself.
      val app: AppInfo = archive.appInfo()

      with(binding) {
        (titleView as TextView).text = app.title()
        packageNameView.text = app.packageName()
        sdkView.text = "SDK ${app.targetSdk()}"
        (versionView as TextView).text = " ## ${app.versionName()} ## ${app.versionCode()}"
        (sizeView as TextView).text = app.size()

    archive.md5().let {
      md5View.text = it
    }
    
        createdView.text = archive.getFormattedCreateTime()
        // The click listener is given the archive, not its AppInfo.
        itemView.setOnClickListener(MultiActionListener(listener, 3, archive))
    
        // The icon is looked up by the package name of the archive's AppInfo.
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
          TaggedDelegate(22, this@ArchiveViewHolder)
        )
        task.packageName = pn
        // Queued on every full bind; storing the task afterwards lets the next bind or a recycle
        // detach it.
        utils.background.executor.execute(IconLoadTask(task, 0))
        iconTask = task
      }
    }
  }
}
