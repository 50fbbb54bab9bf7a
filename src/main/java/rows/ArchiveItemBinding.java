/*
 * Holds the views of one archive row: the installed-app row's fields plus md5View and createdView.
 * The constructor stores references only and checks none of them.
 */
package rows;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

/** Views of one archive row (layout 2131492937); the icon is also read as preview. */
public final class ArchiveItemBinding {
    public final LinearLayout root;
    public final ImageView icon;
    public final ImageView preview;
    public final CircularProgressIndicator progressIndicator;
    public final TextView md5View;
    public final TextView createdView;
    public final TextView packageNameView;
    public final TextView sdkView;
    public final TextView sizeView;
    public final TextView titleView;
    public final TextView versionView;

    /**
     * There is no preview parameter. The seven TextView arguments are positional, so swapping two
     * of them still compiles and fills the wrong views.
     */
    public ArchiveItemBinding(LinearLayout root, ImageView icon, CircularProgressIndicator progressIndicator,
                              TextView md5View, TextView createdView, TextView packageNameView, TextView sdkView,
                              TextView sizeView, TextView titleView, TextView versionView) {
        this.root = root;
        this.icon = icon;
        // preview and icon are one object, so an image set through either is also what the other
        // shows.
        this.preview = icon;
        this.progressIndicator = progressIndicator;
        this.md5View = md5View;
        this.createdView = createdView;
        this.packageNameView = packageNameView;
        this.sdkView = sdkView;
        this.sizeView = sizeView;
        this.titleView = titleView;
        this.versionView = versionView;
    }
}
