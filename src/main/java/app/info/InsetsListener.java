package app.info;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;

import ru.quavilio.apkextractor.activity.MainActivity;

/**
 * Applies window insets to the navigation drawer's paddings, insets and bottom margin.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public final int subheaderInset;
    public final int horizontalPadding;
    public final int dividerInset;
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int paddingBottom;

    /**
     * The base values are stored once, so each pass adds insets to the originals rather than to
     * values added earlier.
     */
    public InsetsListener(MainActivity mainActivity, int subheaderInset, int horizontalPadding, int dividerInset, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.activity = mainActivity;
        this.subheaderInset = subheaderInset;
        this.horizontalPadding = horizontalPadding;
        this.dividerInset = dividerInset;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    /**
     * In landscape, the subheader, item padding and divider inset each get insets.left added. The
     * bottom margin becomes insets.bottom on every pass.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        NavigationView navigationView = (NavigationView) view;
        Insets insets = windowInsets.getInsets(135);
        // Landscape: shift the drawer content past the side insets
        if (this.activity.getResources().getConfiguration().orientation == 2) {
            navigationView.setSubheaderInsetStart(insets.left + this.subheaderInset);
            navigationView.setItemHorizontalPadding(this.horizontalPadding + insets.left);
            navigationView.setDividerInsetStart(insets.left + this.dividerInset);
        }
        // The changed margin only takes effect once the params are set back on the view.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) navigationView.getLayoutParams();
        marginLayoutParams.bottomMargin = insets.bottom;
        navigationView.setLayoutParams(marginLayoutParams);
        // insets.left and insets.top are added to the first header view's left and top padding; the right and
        // bottom padding stay at their base values.
        navigationView.getHeaderView(0).setPadding(this.paddingLeft + insets.left, this.paddingTop + insets.top, this.paddingRight, this.paddingBottom);
        return windowInsets;
    }
}
