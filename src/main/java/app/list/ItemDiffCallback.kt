/*
 * Tells DiffUtil how to compare rows for both adapters, choosing by type: 0 means AppInfo and any
 * other value means Archive. Rows count as the same item when their package names (apps) or ids
 * (archives) match, and as unchanged when equals holds.
 */
package app.list

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import ru.quavilio.apkextractor.model.AppInfo
import ru.quavilio.apkextractor.model.Archive

class ItemDiffCallback<T : Any>(
  private val type: Int
) : DiffUtil.ItemCallback<T>() {

  @SuppressLint("DiffUtilEquals")
  override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
    return when (type) {
      // A type that does not match the item class fails with ClassCastException.
      0 -> oldItem as AppInfo == newItem as AppInfo
      else -> oldItem as Archive == newItem as Archive
    }
  }

  override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
    return when (type) {
      0 -> (oldItem as AppInfo).packageName() == (newItem as AppInfo).packageName()
      else -> (oldItem as Archive).id() == (newItem as Archive).id()
    }
  }
}
