/*
 * Describes a shape by four corner treatments, four corner sizes and four edge treatments, one for
 * each corner or side. The static factories read a theme style, with an optional overlay, into a
 * ShapeModelBuilder. Each per-corner attribute falls back to a shared attribute and then to a
 * caller default. toBuilder turns an existing model back into a builder. isRoundRect tells the
 * outline helpers whether, for a given rect, the shape is a uniform rounded rectangle.
 */
package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import corner.CornerTreatment;
import styles.StyleAttrs;

public final class ShapeModel {
    public CornerTreatment topLeftCorner;
    public CornerTreatment topRightCorner;
    public CornerTreatment bottomRightCorner;
    public CornerTreatment bottomLeftCorner;
    public CornerSize topLeftCornerSize;
    public CornerSize topRightCornerSize;
    public CornerSize bottomRightCornerSize;
    public CornerSize bottomLeftCornerSize;
    public EdgeTreatment topEdge;
    public EdgeTreatment rightEdge;
    public EdgeTreatment bottomEdge;
    public EdgeTreatment leftEdge;

    /**
     * Each corner gets its own rounded treatment with an absolute size of zero, and each side a
     * plain EdgeTreatment.
     */
    public ShapeModel() {
        this.topLeftCorner = new RoundedCornerTreatment(3);
        this.topRightCorner = new RoundedCornerTreatment(3);
        this.bottomRightCorner = new RoundedCornerTreatment(3);
        this.bottomLeftCorner = new RoundedCornerTreatment(3);
        this.topLeftCornerSize = new AbsoluteCornerSize(0.0f);
        this.topRightCornerSize = new AbsoluteCornerSize(0.0f);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0.0f);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0f);
        this.topEdge = new EdgeTreatment();
        this.rightEdge = new EdgeTreatment();
        this.bottomEdge = new EdgeTreatment();
        this.leftEdge = new EdgeTreatment();
    }

    /**
     * Fills only corner treatments and corner sizes on the returned builder; no edge treatments
     * are set here.
     */
    public static ShapeModelBuilder createFromStyle(Context context, int styleRes, int overlayRes, AbsoluteCornerSize defaultCornerSize) {
        Context contextThemeWrapper = new ContextThemeWrapper(context, styleRes);
        // An overlay id of 0 means none; otherwise the overlay theme is layered over the style, so
        // its attribute values take precedence.
        if (overlayRes != 0) {
            contextThemeWrapper = new ContextThemeWrapper(contextThemeWrapper, overlayRes);
        }
        TypedArray obtainStyledAttributes = contextThemeWrapper.obtainStyledAttributes(StyleAttrs.CORNER_ATTRS);
        // The finally block recycles the TypedArray even when a lookup or a corner treatment
        // throws.
        try {
            // Index 0 gives the shared family, defaulting to 0. Indices 3, 4, 2 and 1 override it
            // for the top-left, top-right, bottom-right and bottom-left corners.
            int cornerFamily = obtainStyledAttributes.getInt(0, 0);
            int topLeftFamily = obtainStyledAttributes.getInt(3, cornerFamily);
            int topRightFamily = obtainStyledAttributes.getInt(4, cornerFamily);
            int bottomRightFamily = obtainStyledAttributes.getInt(2, cornerFamily);
            int bottomLeftFamily = obtainStyledAttributes.getInt(1, cornerFamily);
            // Index 5 falls back to defaultCornerSize, and indices 8, 9, 7 and 6 fall back to
            // index 5. For example, a shared 8dp with only top-left set to 50% gives a
            // PercentCornerSize on top-left and the same 8dp object on the other three corners.
            CornerSize cornerSize = readSize(obtainStyledAttributes, 5, defaultCornerSize);
            CornerSize topLeftSize = readSize(obtainStyledAttributes, 8, cornerSize);
            CornerSize topRightSize = readSize(obtainStyledAttributes, 9, cornerSize);
            CornerSize bottomRightSize = readSize(obtainStyledAttributes, 7, cornerSize);
            CornerSize bottomLeftSize = readSize(obtainStyledAttributes, 6, cornerSize);
            ShapeModelBuilder builder = new ShapeModelBuilder();
            // For each corner, the treatment is stored on the builder and passed to resolveCorner
            // before its size is set.
            CornerTreatment topLeft = CornerTreatments.cornerTreatment(topLeftFamily);
            builder.topLeftCorner = topLeft;
            ShapeModelBuilder.resolveCorner(topLeft);
            builder.topLeftCornerSize = topLeftSize;
            CornerTreatment topRight = CornerTreatments.cornerTreatment(topRightFamily);
            builder.topRightCorner = topRight;
            ShapeModelBuilder.resolveCorner(topRight);
            builder.topRightCornerSize = topRightSize;
            CornerTreatment bottomRight = CornerTreatments.cornerTreatment(bottomRightFamily);
            builder.bottomRightCorner = bottomRight;
            ShapeModelBuilder.resolveCorner(bottomRight);
            builder.bottomRightCornerSize = bottomRightSize;
            CornerTreatment bottomLeft = CornerTreatments.cornerTreatment(bottomLeftFamily);
            builder.bottomLeftCorner = bottomLeft;
            ShapeModelBuilder.resolveCorner(bottomLeft);
            builder.bottomLeftCornerSize = bottomLeftSize;
            return builder;
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * Reads only two resource ids, the style at index 0 and the overlay at index 1, both
     * defaulting to 0. It recycles the array before the theme lookup and uses an absolute zero as
     * the default corner size.
     */
    public static ShapeModelBuilder createFromAttributeSet(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        AbsoluteCornerSize absoluteCornerSize = new AbsoluteCornerSize(0);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleAttrs.SHAPE_STYLE_ATTRS, defStyleAttr, defStyleRes);
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        int overlayResourceId = obtainStyledAttributes.getResourceId(1, 0);
        obtainStyledAttributes.recycle();
        return createFromStyle(context, resourceId, overlayResourceId, absoluteCornerSize);
    }

    // A dimension gives an absolute size, a fraction a relative one; anything else keeps the fallback.
    public static CornerSize readSize(TypedArray typedArray, int index, CornerSize fallback) {
        // An attribute that is absent yields null here, so the fallback is returned unchanged.
        TypedValue peekValue = typedArray.peekValue(index);
        if (peekValue == null) {
            return fallback;
        }
        int type = peekValue.type;
        if (type == 5) {
            // The dimension is converted to whole pixels with the resources' current display
            // metrics.
            return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(peekValue.data, typedArray.getResources().getDisplayMetrics()));
        }
        // getFraction(1, 1) returns the bare fraction, so 50% becomes 0.5.
        return type == 6 ? new PercentCornerSize(peekValue.getFraction(1.0f, 1.0f)) : fallback;
    }

    /**
     * True only when three things hold. All four edges are exactly EdgeTreatment and not a
     * subclass. All four sizes, resolved against rectF, are equal. All four corners are
     * RoundedCornerTreatment or a subclass of it. Corner sizes 8, 8, 8, 8 pass; 8, 8, 0, 8 fail.
     */
    public final boolean isRoundRect(RectF rectF) {
        boolean defaultEdges;
        boolean sameSizes;
        boolean roundedCorners;
        if (this.leftEdge.getClass().equals(EdgeTreatment.class) && this.rightEdge.getClass().equals(EdgeTreatment.class) && this.topEdge.getClass().equals(EdgeTreatment.class) && this.bottomEdge.getClass().equals(EdgeTreatment.class)) {
            defaultEdges = true;
        } else {
            defaultEdges = false;
        }
        // Relative sizes resolve against rectF, so the same model can give different answers for
        // different bounds.
        float size = this.topLeftCornerSize.getSize(rectF);
        if (this.topRightCornerSize.getSize(rectF) != size || this.bottomLeftCornerSize.getSize(rectF) != size || this.bottomRightCornerSize.getSize(rectF) != size) {
            sameSizes = false;
        } else {
            sameSizes = true;
        }
        if (!(this.topRightCorner instanceof RoundedCornerTreatment) || !(this.topLeftCorner instanceof RoundedCornerTreatment) || !(this.bottomRightCorner instanceof RoundedCornerTreatment) || !(this.bottomLeftCorner instanceof RoundedCornerTreatment)) {
            roundedCorners = false;
        } else {
            roundedCorners = true;
        }
        return defaultEdges && sameSizes && roundedCorners;
    }

    /**
     * The builder references the same treatment, size and edge objects as this model.
     */
    public final ShapeModelBuilder toBuilder() {
        ShapeModelBuilder builder = new ShapeModelBuilder(0);
        builder.topLeftCorner = this.topLeftCorner;
        builder.topRightCorner = this.topRightCorner;
        builder.bottomRightCorner = this.bottomRightCorner;
        builder.bottomLeftCorner = this.bottomLeftCorner;
        builder.topLeftCornerSize = this.topLeftCornerSize;
        builder.topRightCornerSize = this.topRightCornerSize;
        builder.bottomRightCornerSize = this.bottomRightCornerSize;
        builder.bottomLeftCornerSize = this.bottomLeftCornerSize;
        builder.topEdge = this.topEdge;
        builder.rightEdge = this.rightEdge;
        builder.bottomEdge = this.bottomEdge;
        builder.leftEdge = this.leftEdge;
        return builder;
    }

    // Leaves every part unset.
    public ShapeModel(int marker) {
    }
}
