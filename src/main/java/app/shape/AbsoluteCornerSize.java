/*
 * A corner size that ignores the bounds: getSize always returns the pixel value given at
 * construction.
 */
package app.shape;

import android.graphics.RectF;

/**
 * A fixed corner size in pixels, whatever the bounds.
 */
public final class AbsoluteCornerSize implements CornerSize {
    public final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float getSize(RectF bounds) {
        return size;
    }
}
