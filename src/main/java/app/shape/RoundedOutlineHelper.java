/*
 * Installs a ShapeOutlineProvider built with this helper, then sets the view's outline clipping
 * from clipEnabled. When clipEnabled is set, outline clipping is turned off and the whole view is
 * invalidated; otherwise outline clipping is turned on and only the outline is refreshed.
 */
package app.shape;

import android.view.View;

import com.google.android.material.navigation.NavigationView;

import outline.ShapeOutlineProvider;

public final class RoundedOutlineHelper extends OutlineHelper {
    public RoundedOutlineHelper(NavigationView navigationView) {
        installOutlineProvider(navigationView);
    }

    private void installOutlineProvider(View view) {
        view.setOutlineProvider(new ShapeOutlineProvider(2, this));
    }

    @Override
    public final void updateOutline(NavigationView navigationView) {
        navigationView.setClipToOutline(!this.clipEnabled);
        if (this.clipEnabled) {
            navigationView.invalidate();
        } else {
            navigationView.invalidateOutline();
        }
    }

    @Override
    public final boolean shouldClipToOutline() {
        return this.clipEnabled;
    }
}
