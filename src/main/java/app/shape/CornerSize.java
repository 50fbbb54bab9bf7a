/*
 * Lets a corner's pixel size depend on the bounds of its shape.
 */
package app.shape;

import android.graphics.RectF;

/**
 * The size of a corner, in pixels, for a shape filling the given bounds.
 */
public interface CornerSize {
    float getSize(RectF bounds);
}
