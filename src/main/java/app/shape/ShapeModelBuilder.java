/*
 * Holds the twelve mutable parts of a shape: four corner treatments, four corner sizes and four
 * edges, which callers set field by field. Both constructors start from the same defaults.
 * resolveCorner lets a caller reject a null treatment before storing it.
 */
package app.shape;

import corner.CornerTreatment;

/**
 * Builder for a ShapeModel: the same twelve parts, filled one by one.
 */
public final class ShapeModelBuilder {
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
     * Starts from the default shape, a sharp rectangle, as ShapeModel() does.
     */
    public ShapeModelBuilder() {
        this.topLeftCorner = new RoundedCornerTreatment(3);
        this.topRightCorner = new RoundedCornerTreatment(3);
        this.bottomRightCorner = new RoundedCornerTreatment(3);
        this.bottomLeftCorner = new RoundedCornerTreatment(3);
        // A zero size keeps the rounded corners square, so the default outline is a plain
        // rectangle.
        this.topLeftCornerSize = new AbsoluteCornerSize(0.0f);
        this.topRightCornerSize = new AbsoluteCornerSize(0.0f);
        this.bottomRightCornerSize = new AbsoluteCornerSize(0.0f);
        this.bottomLeftCornerSize = new AbsoluteCornerSize(0.0f);
        // Plain edges give straight lines between the corners.
        this.topEdge = new EdgeTreatment();
        this.rightEdge = new EdgeTreatment();
        this.bottomEdge = new EdgeTreatment();
        this.leftEdge = new EdgeTreatment();
    }

    /**
     * The same start; callers that then copy every part pass a marker (0).
     */
    public ShapeModelBuilder(int marker) {
        // The marker is never read; this only chains to the default constructor.
        this();
    }

    /**
     * A corner must have a treatment: fails at once on a missing one rather than when the shape
     * is drawn.
     */
    public static void resolveCorner(CornerTreatment treatment) {
        if (treatment == null) {
            throw new IllegalArgumentException("A corner needs a treatment");
        }
    }
}
