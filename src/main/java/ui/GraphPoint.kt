package ui

import android.graphics.Rect

/** A label of the graph's value axis with the bounds its text measures in the label paint. */
class GraphPoint(@JvmField val label: String, @JvmField val bounds: Rect)
