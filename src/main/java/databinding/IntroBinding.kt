package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.card.MaterialCardView

/**
 * The app's own binding of two layouts. The intro: b root, c close
 * button, d, e, f the three page buttons, g the page indicator, pager the pager. The apps header
 * card on the device-info screen: a the card, b and c the user and system apps rows, e the
 * picture, f and g the two rotating images, d the user apps count, systemCountText the system
 * apps count.
 */
class IntroBinding private constructor() {
    @JvmField var a: Any? = null
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null
    @JvmField var d: Any? = null
    @JvmField var e: Any? = null
    @JvmField var f: Any? = null
    @JvmField var g: Any? = null
    lateinit var pager: ViewPager2
    @JvmField var systemCountText: TextView? = null

    constructor(
        root: ConstraintLayout, close: ImageView, first: ImageView, second: ImageView,
        third: ImageView, indicator: LinearLayout, pager: ViewPager2
    ) : this() {
        b = root
        c = close
        d = first
        e = second
        f = third
        g = indicator
        this.pager = pager
    }

    constructor(
        card: MaterialCardView, userRow: LinearLayout, systemRow: LinearLayout, picture: ImageView,
        firstOrbit: ImageView, secondOrbit: ImageView, userCount: TextView, systemCount: TextView
    ) : this() {
        a = card
        b = userRow
        c = systemRow
        e = picture
        f = firstOrbit
        g = secondOrbit
        d = userCount
        systemCountText = systemCount
    }
}
