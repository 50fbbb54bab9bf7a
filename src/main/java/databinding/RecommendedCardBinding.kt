/*
 * imageView starts null and stays so until a caller assigns it.
 */
package databinding

import android.widget.ImageView

/** A recommended-app card's image, which a bitmap load fills in later. */
class RecommendedCardBinding {
    @JvmField var imageView: ImageView? = null
}
