package app.shape;

import corner.CornerTreatment;

/**
 * A corner cut off by a straight line, its corner size away from the corner along each side.
 */
public final class CutCornerTreatment extends CornerTreatment {
}
