/*
 * Draws a filled area chart of integer values scaled between minValue and maxValue, with
 * horizontal grid lines beside value-axis labels on the right, a gradient strip and vertical grid
 * lines. setData stores the values, measures each label into points, sets rightPadding from the
 * widest label and invalidates. onSizeChanged gives the fill paint a top-to-bottom gradient sized
 * to the view's height. draw builds the data path, then lays out grid lines and labels from the
 * label heights. So whenever values are non-empty and the range is nonzero, it needs at least one
 * label.
 */
package ru.quavilio.apkextractor.widget

import ui.GraphPoint

import androidx.core.content.ContextCompat
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

open class GraphView(ctx: Context, attrs: AttributeSet?) : View(ctx, attrs, -1) {

    val values: MutableList<Int> = ArrayList()

    var minValue: Int = 0
    var maxValue: Int = 0

    private val fillPaint: Paint = Paint()

    private val strokePaint: Paint = Paint()

    private val textPaint: TextPaint = TextPaint()
    private val path: Path = Path()
    /**
     * Width of the widest measured label, set by setData; it is zero until then.
     */
    var rightPadding = 0
    /**
     * One entry per label with its measured text bounds. draw reads the first and last heights
     * from it, so it must not be empty when drawing.
     */
    val points: MutableList<GraphPoint> = ArrayList()

    private val gradientColors: IntArray =
        intArrayOf(Color.parseColor("#FF9B8E"),
            Color.parseColor("#FEF97E"),
            Color.parseColor("#A0F88A"),
            Color.parseColor("#37D0F5"))

    val rect: RectF = RectF()

    init {
        textPaint.isAntiAlias = true
        // 11sp is converted to pixels and cut to a whole number before use.
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 11f, context.resources.displayMetrics).toInt().toFloat()
        textPaint.color = ContextCompat.getColor(context, 2131034146)
        textPaint.textAlign = Paint.Align.LEFT

        fillPaint.strokeJoin = Paint.Join.ROUND
        fillPaint.strokeCap = Paint.Cap.ROUND
        fillPaint.style = Paint.Style.FILL
        fillPaint.strokeWidth = 8f
        fillPaint.isDither = true
        fillPaint.setPathEffect(CornerPathEffect(10f))
        fillPaint.isAntiAlias = true

        strokePaint.strokeJoin = Paint.Join.ROUND
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 4f
        strokePaint.isDither = true
        strokePaint.setPathEffect(CornerPathEffect(10f))
        strokePaint.isAntiAlias = true
        strokePaint.color = ContextCompat.getColor(context, 2131034244)
    }

    /**
     * Shows data (each between min and max) with the value-axis labels listed from the top down.
     * The labels are measured in the label paint, and the widest one sets rightPadding.
     */
    fun setData(data: List<Int>, min: Int, max: Int, labels: List<String>) {
        values.clear()
        values.addAll(data)
        minValue = min
        maxValue = max
        points.clear()
        var widest = 0
        for (label in labels) {
            val bounds = Rect()
            textPaint.getTextBounds(label, 0, label.length, bounds)
            points.add(GraphPoint(label, bounds))
            widest = maxOf(widest, bounds.width())
        }
        rightPadding = widest
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Built here because the gradient spans the view's height, which is known only once the
        // view is sized; until then fillPaint has no shader.
        val shader: Shader = LinearGradient(
            0f, 0f, 0f, h.toFloat(), gradientColors, null, Shader.TileMode.CLAMP)
        fillPaint.shader = shader
    }

    override fun draw(canvas: Canvas) {
        // Returns before super.draw, so nothing is painted in this case. The check also keeps
        // maxValue - minValue nonzero for the scaling below.
        if (minValue == maxValue
            || values.isEmpty()) return
        // The background and anything else View.draw paints go first, under the graph.
        super.draw(canvas)

        val startPadding = 12
        val endPadding = 28

        // Both paddings come from the first label's height. h, the bottom of the filled area, sits
        // that far above the view's bottom.
        val topPadding: Float = points.first().bounds.height() / 2f
        val bottomPadding: Float = points.first().bounds.height() / 2f

        val w: Int = width - rightPadding - endPadding
        val h = height - bottomPadding

        // Integer division. Example: width 400 and rightPadding 40 give w = 400 - 40 - 28 = 332,
        // and 4 values give dx = 83.
        val dx = w / values.size
        path.run {
            reset()
            // The path starts at the bottom left, runs along the data, drops back to the bottom at
            // w and closes, so the fill covers the area under the line.
            moveTo(startPadding.toFloat(), h)

            // With one value the line is flat from startPadding to w, and its y is not shifted by
            // topPadding.
            if (values.size == 1) {
                var px1 = startPadding.toFloat()
                var py1 =
                    (1f * height * (maxValue - values[0])) / (maxValue - minValue)

                var pxN = w.toFloat()
                var pyN = (1f * height * (maxValue - values[0])) / (maxValue - minValue)

                lineTo(px1, py1)
                lineTo(pxN, pyN)
            } else {
                for (i in 0 until values.size) {
                    // Continuing the example, x is 12, 178, 261 and 332. The first point sits at
                    // startPadding, the last lands exactly on w, and middle points are shifted
                    // right by startPadding.
                    val px =
                        if (i == 0) {
                            startPadding.toFloat()
                        } else if (i == values.size - 1) {
                            (i + 1) * dx.toFloat()
                        } else {
                            (i + 1) * dx.toFloat() + startPadding
                        }
                    // Higher values map nearer the top. Example: height 200, range 0..100 and
                    // value 75 give 200 * 25 / 100 = 50, less topPadding; a value equal to
                    // maxValue lands topPadding above the top edge.
                    val py =
                        (1f * height * (maxValue - values[i])) / (maxValue - minValue) - topPadding
                    lineTo(px, py)
                }
            }

            lineTo(w.toFloat(), h)
            close()
        }

        canvas.drawPath(path, fillPaint)

        // Vertical spacing of the label slots: the view height shared by the label count, less
        // half the first label's height.
        val graphHeight: Float =
            (1f * height / points.size) - (points.first().bounds.height() / 2f)
        val startPoint: Float = points.first().bounds.height() / 2f
        val endPoint: Float =
            height - (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) points.last() else points[points.size - 1]).bounds.height() / 2f
        val graphX: Int = width - startPadding - rightPadding
        // A strip startPadding wide whose right edge sits startPadding left of the label column.
        // It spans the same height as the grid and is filled with the gradient.
        rect.set(graphX - startPadding.toFloat(), startPoint, graphX.toFloat(), endPoint)
        canvas.drawRect(rect, fillPaint)

        // Right edge of the plot, at the x where every horizontal grid line ends.
        canvas.drawLine((width - rightPadding - endPadding).toFloat(),
            startPoint,
            (width - rightPadding - endPadding).toFloat(),
            endPoint,
            strokePaint)

        // Middle labels at or above this index have their baseline moved up half a label; lower
        // ones are moved down half a label.
        val half = (points.size - 1) / 2f
        for (i in points.indices) {
            val point: GraphPoint = points[i]
            val textY: Float
            // The first label's top touches the view's top, and its grid line runs through its
            // middle.
            if (i == 0) {
                textY = point.bounds.height().toFloat()
                canvas.drawLine(startPadding.toFloat(),
                    textY / 2,
                    (width - rightPadding - endPadding).toFloat(),
                    textY / 2,
                    strokePaint)
            } else if (i == points.size - 1) {
                // The last label's baseline sits on the view's bottom edge.
                textY = height.toFloat()
                canvas.drawLine(startPadding.toFloat(),
                    textY - point.bounds.height() / 2f,
                    (width - rightPadding - endPadding).toFloat(),
                    textY - point.bounds.height() / 2f,
                    strokePaint)
            } else {
                // Example: 5 labels 14 px tall in a 200 px view give graphHeight 33 and half 2.
                // Then i = 1 puts the baseline at 59, i = 2 at 92 and i = 3 at 139, with each grid
                // line half a label above its baseline.
                textY = if (i <= half) {
                    (i + 1) * graphHeight - point.bounds.height() / 2f
                } else {
                    ((i + 1) * graphHeight) + point.bounds.height() / 2f
                }
                canvas.drawLine(startPadding.toFloat(),
                    textY - point.bounds.height() / 2f,
                    (width - rightPadding - endPadding).toFloat(),
                    textY - point.bounds.height() / 2f,
                    strokePaint)
            }
            // Labels start at the same x as the gradient strip's right edge.
            val textX = width - rightPadding - startPadding.toFloat()
            canvas.drawText(point.label, textX, textY, textPaint)
        }

        val firstPoint: GraphPoint = points.first()
        val lastPoint: GraphPoint =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) points.last() else points[points.size - 1]

        val lineRightMargin = width - rightPadding - endPadding
        // vertical line
        canvas.drawLine(startPadding.toFloat(),
            firstPoint.bounds.height() / 2f,
            startPadding.toFloat(),
            height - lastPoint.bounds.height() / 2f,
            strokePaint)
        // grid lines at a quarter, half and three quarters of the width
        for (i in 1 until 4) {
            // Example: width 400 and rightPadding 40 give lineRightMargin 332 and lines at x 95,
            // 178 and 261.
            val lineX = startPadding + (lineRightMargin.toFloat() / 4f) * i
            canvas.drawLine(lineX,
                firstPoint.bounds.height() / 2f,
                lineX,
                height - lastPoint.bounds.height() / 2f,
                strokePaint)
        }
    }
}
