/*
 * Supplies a view's outline from an OutlineHelper's shape model and bounds. Both are read again on
 * every getOutline call, so the outline follows later changes to the helper. mode picks either a
 * single-radius round rect or a path with four separate corner sizes.
 */
package outline;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.shape.OutlineHelper;
import app.shape.ShapeModel;
import app.shape.ShapeOutlineHelper;

/**
 * The outline of a helper's shape. Mode 1 (ShapeOutlineHelper) gives a round rect with the
 * helper's clipOffset as the radius; mode 2 gives the shape's own path, each corner rounded by
 * its size.
 */
public final class ShapeOutlineProvider extends ViewOutlineProvider {
    public final int mode;
    public final OutlineHelper helper;

    public ShapeOutlineProvider(int mode, OutlineHelper helper) {
        this.mode = mode;
        this.helper = helper;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        ShapeModel model = helper.shapeModel;
        RectF bounds = helper.bounds;
        // With no shape or no area there is no outline to give.
        if (model == null || bounds.isEmpty()) {
            return;
        }
        if (mode == 1) {
            // Bounds are truncated to int, so a left of 10.7 becomes 10. The cast throws
            // ClassCastException if mode 1 gets any helper other than a ShapeOutlineHelper.
            outline.setRoundRect((int) bounds.left, (int) bounds.top, (int) bounds.right,
                    (int) bounds.bottom, ((ShapeOutlineHelper) helper).clipOffset);
            return;
        }
        float topLeft = model.topLeftCornerSize.getSize(bounds);
        float topRight = model.topRightCornerSize.getSize(bounds);
        float bottomRight = model.bottomRightCornerSize.getSize(bounds);
        float bottomLeft = model.bottomLeftCornerSize.getSize(bounds);
        Path path = new Path();
        // The radii array gives x and y for each corner, clockwise from top-left. For example
        // sizes 10, 0, 10, 0 round only the top-left and bottom-right corners, each with a
        // circular 10-unit arc.
        path.addRoundRect(bounds, new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft}, Path.Direction.CW);
        outline.setPath(path);
    }
}
