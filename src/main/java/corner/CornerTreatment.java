package corner;

/**
 * How a shape draws one of its corners (rounded, cut); the corner's size is kept apart from it.
 */
public abstract class CornerTreatment {
}
