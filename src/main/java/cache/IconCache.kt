/*
 * Sizes entries in bytes, so maxSize is a byte budget; a drawable without a bitmap counts width x
 * height x 4, a 48x48 one as 9216, and a missing dimension counts as 1.
 */
package cache

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache

/** App icons by package name, bounded by the bytes of their bitmaps. */
class IconCache(maxSize: Int) : LruCache<String, Drawable>(maxSize) {
    override fun sizeOf(key: String, value: Drawable): Int =
        (value as? BitmapDrawable)?.bitmap?.byteCount
            ?: (value.intrinsicWidth.coerceAtLeast(1) * value.intrinsicHeight.coerceAtLeast(1) * 4)
}
