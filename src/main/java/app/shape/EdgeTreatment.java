package app.shape;

/**
 * A straight edge between two corners. Subclasses shape the edge otherwise.
 */
public class EdgeTreatment {
}
