package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

/** The intro: its root, the close button, the three page buttons, the page indicator and the pager. */
class IntroBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val closeButton: ImageView,
    @JvmField val firstButton: ImageView,
    @JvmField val secondButton: ImageView,
    @JvmField val thirdButton: ImageView,
    @JvmField val indicator: LinearLayout,
    @JvmField val pager: ViewPager2
)
