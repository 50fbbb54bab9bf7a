/*
 * Sets one paint property for both measuring and drawing, chosen by kind. Kind 0 casts value to a
 * Typeface; any other kind casts it to a font feature settings string, so value must match its
 * kind or the cast throws.
 */
package app.span

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class SwitchableTextSpan(kind: Int, value: Any?) : MetricAffectingSpan() {

    val kind = kind

    val value = value

    override fun updateDrawState(paint: TextPaint) {
        when (kind) {
            0 -> paint.typeface = value as Typeface?
            else -> paint.fontFeatureSettings = value as String?
        }
    }

    override fun updateMeasureState(paint: TextPaint) {
        when (kind) {
            0 -> paint.typeface = value as Typeface?
            else -> paint.fontFeatureSettings = value as String?
        }
    }
}
