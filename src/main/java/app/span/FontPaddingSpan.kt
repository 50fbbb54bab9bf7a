/*
 * Reserves horizontal space without drawing anything. When no line limit is set, it also stretches
 * the line's font metrics so that ascent and descent cover a padded band around the text's
 * vertical centre. MetricsReplacementSpan calls adjustMetrics from getSize after resetting the
 * metrics where needed.
 */
package app.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.FontMetricsInt
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class FontPaddingSpan(
    val baseline: Int,
    val ascentPadding: Int,
    val maxLines: Int,
    val referenceSize: Int
) : MetricsReplacementSpan() {

    override fun adjustMetrics(
        paint: Paint,
        text: CharSequence,
        fmi: FontMetricsInt?
    ): Int {
        if (fmi != null && maxLines <= 0) {
            var scale = 1f
            if (referenceSize > 0) {
                scale = referenceSize.toFloat() / paint.textSize
            }
            // Example: ascent -20, descent 5, scale 1 and ascentPadding 10 give -7.5 + 5 = -2.5,
            // which rounds to -2. That makes newTop -12 and newBottom -2, and the existing metrics
            // are only widened to cover them.
            val baseTop = ((paint.ascent() + paint.descent()) / 2f * scale + ascentPadding.toFloat() / 2f).roundToInt()

            val newTop = -ascentPadding + baseTop
            val newBottom = ascentPadding + newTop

            val oldTop = fmi.top
            val oldAscent = fmi.ascent
            val descentDelta = fmi.bottom - fmi.descent

            fmi.ascent = min(newTop, oldAscent)
            fmi.descent = max(newBottom, fmi.descent)

            val newDescent = fmi.descent

            fmi.top = fmi.ascent + (oldTop - oldAscent)
            fmi.bottom = newDescent + descentDelta
        }

        return baseline
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
    }
}
