/*
 * Scales a corner with the bounds' height alone, ignoring width: 0.25 on bounds 40 px tall gives
 * 10 px.
 */
package app.shape;

import android.graphics.RectF;

/**
 * A corner size given as a fraction of the bounds' height: 0.5 makes a pill of any height.
 */
public final class PercentCornerSize implements CornerSize {
    public final float percent;

    public PercentCornerSize(float percent) {
        this.percent = percent;
    }

    @Override
    public float getSize(RectF bounds) {
        return percent * bounds.height();
    }
}
