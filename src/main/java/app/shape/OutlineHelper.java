package app.shape;

import android.graphics.RectF;

import com.google.android.material.navigation.NavigationView;

/**
 * Keeps a view's content inside a shape: by the view's outline where the shape allows it,
 * otherwise by redrawing.
 */
public abstract class OutlineHelper {
    /** The shape; null while none is set. */
    public ShapeModel shapeModel;
    /** The area the shape fills, in the view's coordinates. */
    public RectF bounds = new RectF();
    /** Asks for clipping by redrawing even where the outline could clip. */
    public boolean clipEnabled;
    /** Lets a shape rounded on one side only be outlined by stretching the bounds past the other. */
    public boolean offsetBoundsEnabled;

    /** Brings the view's clipping up to date after the shape or the bounds changed. */
    public abstract void updateOutline(NavigationView navigationView);

    /** True when the content must be clipped by redrawing rather than by the outline. */
    public abstract boolean shouldClipToOutline();
}
