/*
 * Base replacement span whose getSize cannot be overridden. It clears the passed metrics for a
 * span at the text's start on older platforms, then lets the subclass adjust them and report the
 * width.
 */
package app.span

import android.graphics.Paint
import android.graphics.Paint.FontMetricsInt
import android.os.Build
import android.text.style.ReplacementSpan

abstract class MetricsReplacementSpan : ReplacementSpan() {
    final override fun getSize(
        paint: Paint, text: CharSequence, start: Int, end: Int, fm: FontMetricsInt?
    ): Int {
        // Before API 28 the metrics of a span starting at the first character are reset
        if (fm != null) {
            if (start == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                fm.top = 0
                fm.ascent = fm.top
                fm.bottom = fm.ascent
                fm.descent = fm.bottom
                fm.leading = fm.descent
            }
        }
        return adjustMetrics(paint, text, fm)
    }

    /**
     * Returns the span's width in pixels. fm may be null when only the width is requested.
     */
    abstract fun adjustMetrics(
        paint: Paint,
        text: CharSequence,
        fm: FontMetricsInt?
    ): Int
}
