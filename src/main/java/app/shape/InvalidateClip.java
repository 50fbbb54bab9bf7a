/*
 * Always reports true for shouldClipToOutline; an update only redraws the view when a model exists
 * and the bounds are non-empty.
 */
package app.shape;

import com.google.android.material.navigation.NavigationView;

public final class InvalidateClip extends OutlineHelper {
    @Override
    public final void updateOutline(NavigationView navigationView) {
        if (this.shapeModel != null && !this.bounds.isEmpty()) {
            navigationView.invalidate();
        }
    }

    @Override
    public final boolean shouldClipToOutline() {
        return true;
    }
}
