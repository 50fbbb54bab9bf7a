package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** The donate screen: eight purchase rows, the picture, the status text, and a price and a count text per row. */
class DonateBinding(
    @JvmField val root: ScrollView,
    @JvmField val donate1_5Button: LinearLayout,
    @JvmField val donate3Button: LinearLayout,
    @JvmField val donate5Button: LinearLayout,
    @JvmField val donate10Button: LinearLayout,
    @JvmField val donate15Button: LinearLayout,
    @JvmField val donate30Button: LinearLayout,
    @JvmField val donate50Button: LinearLayout,
    @JvmField val donate100Button: LinearLayout,
    @JvmField val icon: ImageView,
    @JvmField val statusText: TextView,
    @JvmField val price1_5Text: TextView,
    @JvmField val count1_5Text: TextView,
    @JvmField val price3Text: TextView,
    @JvmField val count3Text: TextView,
    @JvmField val price5Text: TextView,
    @JvmField val count5Text: TextView,
    @JvmField val price10Text: TextView,
    @JvmField val count10Text: TextView,
    @JvmField val price15Text: TextView,
    @JvmField val count15Text: TextView,
    @JvmField val price30Text: TextView,
    @JvmField val count30Text: TextView,
    @JvmField val price50Text: TextView,
    @JvmField val count50Text: TextView,
    @JvmField val price100Text: TextView,
    @JvmField val count100Text: TextView
)
