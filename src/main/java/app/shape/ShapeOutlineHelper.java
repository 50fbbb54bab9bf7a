/*
 * Installs a ShapeOutlineProvider on a NavigationView and, on each update, decides whether the
 * view's own outline can express the shape. A uniform rounded rectangle qualifies directly. With
 * offset bounds enabled, a shape rounded on one side only qualifies after its bounds are stretched
 * past the square side. The decision is kept in clipped and clipOffset, and shouldClipToOutline
 * turns it into the view's clip setting and the kind of invalidation.
 */
package app.shape;

import android.graphics.RectF;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import outline.ShapeOutlineProvider;

public final class ShapeOutlineHelper extends OutlineHelper {
    /**
     * Starts each update as the top-right corner size; when the bounds are stretched, it becomes
     * the stretch distance.
     */
    public float clipOffset = 0.0f;
    /**
     * Set when the outline alone can express the shape.
     */
    public boolean clipped = false;

    public ShapeOutlineHelper(NavigationView navigationView) {
        installOutlineProvider(navigationView);
    }

    private void installOutlineProvider(View view) {
        view.setOutlineProvider(new ShapeOutlineProvider(1, this));
    }

    @Override
    public final void updateOutline(NavigationView navigationView) {
        ShapeModel model = this.shapeModel;
        RectF currentBounds;
        float offset;
        // Without a model or bounds, the offset resets to zero.
        if (model != null && (currentBounds = this.bounds) != null) {
            offset = model.topRightCornerSize.getSize(currentBounds);
        } else {
            offset = 0.0f;
        }
        this.clipOffset = offset;
        boolean empty = this.bounds.isEmpty();
        boolean outlineClip = false;
        ShapeModel current;
        boolean roundRect;
        if (!empty && (current = this.shapeModel) != null) {
            roundRect = current.isRoundRect(this.bounds);
        } else {
            roundRect = false;
        }
        // Every stretch case needs offset bounds enabled and all four corners rounded; the first
        // case that matches wins.
        if (!roundRect) {
            if (!this.bounds.isEmpty()) {
                ShapeModel checked = this.shapeModel;
                if (checked != null && this.offsetBoundsEnabled && !checked.isRoundRect(this.bounds)) {
                    ShapeModel shapeModel = this.shapeModel;
                    if (shapeModel.topLeftCorner instanceof RoundedCornerTreatment && shapeModel.topRightCorner instanceof RoundedCornerTreatment && shapeModel.bottomLeftCorner instanceof RoundedCornerTreatment && shapeModel.bottomRightCorner instanceof RoundedCornerTreatment) {
                        RectF rectF = this.bounds;
                        float topLeftSize = shapeModel.topLeftCornerSize.getSize(rectF);
                        float topRightSize = this.shapeModel.topRightCornerSize.getSize(this.bounds);
                        float bottomLeftSize = this.shapeModel.bottomLeftCornerSize.getSize(this.bounds);
                        float bottomRightSize = this.shapeModel.bottomRightCornerSize.getSize(this.bounds);
                        // When the rounded corners sit on one side only, the bounds are stretched past the opposite side
                        if (topLeftSize == 0.0f && bottomLeftSize == 0.0f && topRightSize == bottomRightSize) {
                            RectF leftBounds = this.bounds;
                            leftBounds.set(leftBounds.left - topRightSize, leftBounds.top, leftBounds.right, leftBounds.bottom);
                            this.clipOffset = topRightSize;
                            outlineClip = true;
                        } else if (topLeftSize == 0.0f && topRightSize == 0.0f && bottomLeftSize == bottomRightSize) {
                            RectF topBounds = this.bounds;
                            topBounds.set(topBounds.left, topBounds.top - bottomLeftSize, topBounds.right, topBounds.bottom);
                            this.clipOffset = bottomLeftSize;
                            outlineClip = true;
                        } else if (topRightSize == 0.0f && bottomRightSize == 0.0f && topLeftSize == bottomLeftSize) {
                            RectF rightBounds = this.bounds;
                            rightBounds.set(rightBounds.left, rightBounds.top, rightBounds.right + topLeftSize, rightBounds.bottom);
                            this.clipOffset = topLeftSize;
                            outlineClip = true;
                        } else if (bottomLeftSize == 0.0f && bottomRightSize == 0.0f && topLeftSize == topRightSize) {
                            RectF bottomBounds = this.bounds;
                            bottomBounds.set(bottomBounds.left, bottomBounds.top, bottomBounds.right, bottomBounds.bottom + topLeftSize);
                            this.clipOffset = topLeftSize;
                            outlineClip = true;
                        }
                    }
                }
            }
        } else {
            outlineClip = true;
        }
        // If no case matched, clipped stays false, shouldClipToOutline returns true, outline
        // clipping is turned off and the whole view is invalidated.
        this.clipped = outlineClip;
        navigationView.setClipToOutline(!shouldClipToOutline());
        if (shouldClipToOutline()) {
            navigationView.invalidate();
        } else {
            navigationView.invalidateOutline();
        }
    }

    /**
     * True when the outline cannot express the shape or clipEnabled is set. A round rect with
     * clipEnabled false gives false, so the view clips to its outline and only the outline is
     * refreshed.
     */
    @Override
    public final boolean shouldClipToOutline() {
        return !this.clipped || this.clipEnabled;
    }
}
