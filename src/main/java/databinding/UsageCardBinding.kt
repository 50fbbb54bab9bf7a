/*
 * Holds one storage card's views. Its two alias fields give the slide animation its own names for
 * the progress indicator and the bubble text.
 */
package databinding

import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.LinearProgressIndicator

/**
 * A storage card of the device-info screen (the top and the bottom card). totalText is the bubble
 * that slides along the indicator to the level.
 */
class UsageCardBinding(
    @JvmField val root: MaterialCardView,
    @JvmField val icon: ImageView,
    @JvmField val colorView: ShapeableImageView,
    @JvmField val progressIndicator: LinearProgressIndicator,
    @JvmField val usageText: TextView,
    @JvmField val freeText: TextView,
    @JvmField val totalText: TextView
) {
    // Names the slide animation uses: the bubble moves along the width of the indicator.
    @JvmField val track: LinearProgressIndicator = progressIndicator
    /**
     * indicator is the TextView totalText, not the progress indicator; track is the progress
     * indicator.
     */
    @JvmField val indicator: TextView = totalText
}
