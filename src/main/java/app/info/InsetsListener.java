package app.info;

import P.l0_2;
import P.n_2;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;

import ru.quavilio.apkextractor.activity.MainActivity;

/**
 * Applies window insets to the navigation drawer's paddings, insets and bottom margin.
 */
public final class InsetsListener implements n_2 {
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
     * In landscape, the subheader, item padding and divider inset each get insets.a added. The
     * bottom margin becomes insets.d on every pass.
     */
    @Override
    public final l0_2 e(View view, l0_2 windowInsets) {
        NavigationView navigationView = (NavigationView) view;
        H.c_2 insets = windowInsets.a.f(135);
        // Landscape: shift the drawer content past the side insets
        if (this.activity.getResources().getConfiguration().orientation == 2) {
            navigationView.setSubheaderInsetStart(insets.a + this.subheaderInset);
            navigationView.setItemHorizontalPadding(this.horizontalPadding + insets.a);
            navigationView.setDividerInsetStart(insets.a + this.dividerInset);
        }
        // The changed margin only takes effect once the params are set back on the view.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) navigationView.getLayoutParams();
        marginLayoutParams.bottomMargin = insets.d;
        navigationView.setLayoutParams(marginLayoutParams);
        // insets.a and insets.b are added to the first child's left and top padding; the right and
        // bottom padding stay at their base values.
        navigationView.j.c.getChildAt(0).setPadding(this.paddingLeft + insets.a, this.paddingTop + insets.b, this.paddingRight, this.paddingBottom);
        return windowInsets;
    }
}
