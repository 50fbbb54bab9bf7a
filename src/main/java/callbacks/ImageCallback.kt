/*
 * Receives the result of BitmapLoadTask's background decode, so by delivery the screen may be
 * closing; kind decides both the owner's type and the view that gets the bitmap.
 */
package callbacks

import android.graphics.Bitmap
import app.info.StorageCardBinding
import app.main.MainScreenController
import databinding.RecommendedCardBinding
import backgroundtask.BitmapCallback
import ru.quavilio.apkextractor.activity.MainActivity

/**
 * Puts a loaded bitmap into an image view. Kind 6: owner is the MainActivity and target the
 * recommended-app card row; kind 8: owner is the controller and target a storage-volume card.
 * Nothing is set once the activity is gone or finishing.
 */
class ImageCallback(
    @JvmField val owner: Any,
    @JvmField val kind: Int,
    @JvmField val target: Any
) : BitmapCallback {

    override fun onBitmapLoaded(bitmap: Bitmap) {
        when (kind) {
            6 -> {
                val activity = owner as MainActivity
                if (!activity.isFinishing) {
                    (target as RecommendedCardBinding).imageView?.setImageBitmap(bitmap)
                }
            }

            else -> {
                val activity = (owner as MainScreenController).activity
                if (activity != null && !activity.isFinishing) {
                    (target as StorageCardBinding).icon.setImageBitmap(bitmap)
                }
            }
        }
    }
}
