/*
 * Holds references to the already-inflated views of one installed-app row, so code that fills the
 * row reads fields instead of searching the view tree each time. The constructor only stores what
 * it is given and checks nothing, so a null argument shows up later, when that field is used.
 */
package rows;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

/** Views of one installed-app row (layout 2131492936). */
public final class AppRowBinding {
    public final LinearLayout root;
    public final ImageView icon;
    public final CircularProgressIndicator progressIndicator;
    public final TextView packageNameView;
    public final TextView sdkView;
    public final TextView sizeView;
    public final TextView titleView;
    public final TextView versionView;

    /**
     * Five arguments share the TextView type, so two swapped at a call site still compile and fill
     * the wrong views.
     */
    public AppRowBinding(LinearLayout root, ImageView icon, CircularProgressIndicator progressIndicator,
                         TextView packageNameView, TextView sdkView, TextView sizeView, TextView titleView,
                         TextView versionView) {
        this.root = root;
        this.icon = icon;
        this.progressIndicator = progressIndicator;
        this.packageNameView = packageNameView;
        this.sdkView = sdkView;
        this.sizeView = sizeView;
        this.titleView = titleView;
        this.versionView = versionView;
    }
}
