/*
 * The TypedArray from obtainStyledAttributes is indexed by position in the array passed in, so a
 * reader's index constants must match the positions documented on each array. Reordering an array
 * silently shifts every value after the change.
 */
package styles;

import com.google.android.material.R;

/**
 * Attribute lists for obtainStyledAttributes, in the order their readers index them (the
 * library's own styleable arrays follow resource id order here, which differs).
 */
public final class StyleAttrs {

    /**
     * Private, so the class is only a holder of static arrays.
     */
    private StyleAttrs() {
    }

    /**
     * 0 the corner family; 1-4 the families of the bottom-left, bottom-right, top-left and
     * top-right corners; 5 the corner size; 6-9 the sizes of the corners in the same order. Read
     * from a theme only, so the ids need not be sorted.
     */
    public static final int[] CORNER_ATTRS = {
        R.attr.cornerFamily, R.attr.cornerFamilyBottomLeft, R.attr.cornerFamilyBottomRight,
        R.attr.cornerFamilyTopLeft, R.attr.cornerFamilyTopRight,
        R.attr.cornerSize, R.attr.cornerSizeBottomLeft, R.attr.cornerSizeBottomRight,
        R.attr.cornerSizeTopLeft, R.attr.cornerSizeTopRight
    };

    /**
     * 0 the shape appearance style, 1 its overlay.
     */
    public static final int[] SHAPE_STYLE_ATTRS = R.styleable.MaterialShape;
}
