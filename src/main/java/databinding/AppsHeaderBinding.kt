package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.card.MaterialCardView

/**
 * The apps header card on the device-info screen: the card, the user and system apps rows, the
 * picture, the two rotating images and the two apps counts.
 */
class AppsHeaderBinding(
    @JvmField val card: MaterialCardView,
    @JvmField val userRow: LinearLayout,
    @JvmField val systemRow: LinearLayout,
    @JvmField val picture: ImageView,
    @JvmField val firstOrbit: ImageView,
    @JvmField val secondOrbit: ImageView,
    @JvmField val userCountText: TextView,
    @JvmField val systemCountText: TextView
)
