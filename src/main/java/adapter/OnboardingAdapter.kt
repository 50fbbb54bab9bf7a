/*
 * Supplies the intro pager with one full-size, centred TextView per page, each showing the string
 * resource that the page's position picks from PAGE_TITLES. The page count is the array's length,
 * so adding or removing a title adds or removes a page with no other change.
 */
package adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * The intro pager's pages: one page per part of the app the intro presents (installed apps,
 * archives, device information), each page its title. The dots move between pages 0, 1 and 2.
 */
class OnboardingAdapter : RecyclerView.Adapter<OnboardingAdapter.PageHolder>() {

    /**
     * The page view is the TextView itself, kept so that binding can set its text directly.
     */
    class PageHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val text = TextView(parent.context)
        // ViewPager2 needs every page to fill the pager.
        text.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        text.gravity = Gravity.CENTER
        text.textSize = 22f
        return PageHolder(text)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        holder.text.setText(PAGE_TITLES[position])
    }

    override fun getItemCount(): Int = PAGE_TITLES.size

    private companion object {
        // The titles of the installed apps, archives and device-info screens.
        val PAGE_TITLES = intArrayOf(2131886298, 2131886296, 2131886205)
    }
}
