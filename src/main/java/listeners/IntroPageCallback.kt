/*
 * Updates the intro's selection state on each page change. It reaches the intro views through the
 * activity's content binding on every call, instead of holding them.
 */
package listeners

import android.widget.ImageView
import android.widget.LinearLayout
import databinding.IntroBinding
import androidx.viewpager2.widget.ViewPager2
import databinding.ContentBinding
import ru.quavilio.apkextractor.activity.MainActivity

/**
 * Marks the intro page shown: the page's button is selected and the others not, and each dot of
 * the indicator is selected only for its own page. kind is 2, the only kind built.
 */
class IntroPageCallback(private val activity: MainActivity, private val kind: Int) :
    ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        val intro = (activity.binding.main as ContentBinding).introSection as IntroBinding
        val buttons = listOf(intro.firstButton as ImageView, intro.secondButton as ImageView, intro.thirdButton as ImageView)
        // Position 0 selects firstButton; a position of 3 or more selects no button.
        for (i in buttons.indices) {
            buttons[i].isSelected = i == position
        }
        val indicator = intro.indicator as LinearLayout
        // Dots match pages by child index, so the indicator's children must be in page order and
        // number at least the pages.
        for (i in 0 until indicator.childCount) {
            indicator.getChildAt(i).isSelected = i == position
        }
    }
}
