/*
 * Gives three card layouts one binding type. The private primary constructor sets root and icon,
 * and each secondary constructor stores its layout's children in the fields that layout uses.
 * Fields of the other layouts stay null, empty or uninitialized, so a caller may read only those
 * of the constructor that built the instance. versionText is shared: the About and device
 * constructors both set it.
 */
package databinding

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import ru.quavilio.apkextractor.widget.GraphView
import ru.quavilio.apkextractor.widget.PieView

/**
 * Views of three layouts, one constructor each: the About section, the chart (battery) card and
 * the device card of the device-info screen. root and icon exist in all three; the other fields
 * belong to the layout whose constructor sets them.
 */
class InfoCardBinding private constructor(
    @JvmField val root: ViewGroup,
    @JvmField val icon: ImageView
) {

    // About: the four rows and four texts.
    @JvmField var firstRow: Any? = null
    @JvmField var secondRow: Any? = null
    @JvmField var thirdRow: Any? = null
    @JvmField var fourthRow: Any? = null
    /**
     * These lateinit texts throw UninitializedPropertyAccessException on a chart-built instance,
     * and so do all but versionText on a device-built one.
     */
    lateinit var versionText: TextView
    lateinit var subtitleText: TextView
    lateinit var titleText: TextView
    lateinit var detailText: TextView

    // Chart card.
    @JvmField var graphView: GraphView? = null
    @JvmField var pieView: PieView? = null
    /**
     * Starts empty, so a non-chart instance reads an empty list instead of null.
     */
    @JvmField var texts: List<TextView> = emptyList()

    // Device card.
    @JvmField var copyButton: ImageView? = null
    lateinit var deviceText: TextView
    lateinit var hardwareText: TextView
    lateinit var productText: TextView
    lateinit var manufacturerText: TextView
    lateinit var modelText: TextView
    lateinit var nfcText: TextView
    lateinit var irPortText: TextView

    /**
     * The About section. The first row view is the remove-ads row, which fourthRow names (its id
     * is also the top bar's remove-ads button); the last row view is firstRow.
     */
    constructor(
        root: ConstraintLayout, removeAdsRow: LinearLayout, rateRow: LinearLayout,
        shareRow: LinearLayout, moreAppsRow: LinearLayout, image: ImageView, version: TextView,
        privacy: TextView, feedback: TextView, website: TextView
    ) : this(root, image) {
        fourthRow = removeAdsRow
        secondRow = rateRow
        thirdRow = shareRow
        firstRow = moreAppsRow
        versionText = version
        // The text arguments land in differently named fields: privacy in subtitleText, feedback
        // in titleText and website in detailText.
        subtitleText = privacy
        titleText = feedback
        detailText = website
    }

    /**
     * The chart card. Kotlin tells this constructor from the device one by its second argument,
     * GraphView here and ImageView there.
     */
    constructor(
        root: MaterialCardView, graph: GraphView, image: ImageView, pie: PieView, level: TextView,
        status: TextView, health: TextView, plugged: TextView, temperature: TextView,
        voltage: TextView, technology: TextView
    ) : this(root, image) {
        graphView = graph
        pieView = pie
        // Callers index texts by this order: level is at 0, status at 1 and so on up to technology
        // at 6.
        texts = listOf(level, status, health, plugged, temperature, voltage, technology)
    }

    /**
     * The device card. It shares versionText with the About constructor and leaves the chart
     * fields null or empty.
     */
    constructor(
        root: MaterialCardView, copy: ImageView, image: ImageView, device: TextView,
        hardware: TextView, product: TextView, manufacturer: TextView, version: TextView,
        model: TextView, nfc: TextView, irPort: TextView
    ) : this(root, image) {
        copyButton = copy
        deviceText = device
        hardwareText = hardware
        productText = product
        manufacturerText = manufacturer
        versionText = version
        modelText = model
        nfcText = nfc
        irPortText = irPort
    }
}
