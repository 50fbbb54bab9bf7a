package databinding

import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView

/** The screen card of the device-info screen: copy button, picture and six screen texts. */
class ScreenCardBinding(
    @JvmField val root: MaterialCardView,
    @JvmField val actionImage: ImageView,
    @JvmField val icon: ImageView,
    @JvmField val pixelResolutionText: TextView,
    @JvmField val dpResolutionText: TextView,
    @JvmField val diagonalText: TextView,
    @JvmField val aspectRatioText: TextView,
    @JvmField val dimensionsText: TextView,
    @JvmField val densityText: TextView
)
