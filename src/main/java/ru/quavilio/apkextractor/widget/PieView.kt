/*
 * Draws two arcs on every frame: a full disc in one paint, then the share's wedge on top of it.
 */
package ru.quavilio.apkextractor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A pie of one share (0-100 %) against the rest, as the chart card shows it. */
class PieView(ctx: Context, attrs: AttributeSet?) : View(ctx, attrs) {

    var percent: Int = 0
        set(value) {
            // Out-of-range input is clamped, 150 to 100 and -5 to 0, and invalidate schedules a
            // redraw with the new wedge.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    private val restPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#37D0F5") }
    private val sharePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF9B8E") }
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The pie is a square with the smaller padded side, placed at the top-left padding corner,
        // so a wide view leaves empty space on the right.
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        oval.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + size, paddingTop + size)
        canvas.drawArc(oval, 0f, 360f, true, restPaint)
        // A start of -90 is twelve o'clock, and the wedge sweeps clockwise at 3.6 degrees per
        // percent: 25 gives a 90 degree quarter.
        canvas.drawArc(oval, -90f, percent * 3.6f, true, sharePaint)
    }
}
