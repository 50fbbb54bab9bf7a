/*
 * Picks the corner treatment for a cornerFamily value; it holds only static helpers.
 */
package app.shape;

import corner.CornerTreatment;

public final class CornerTreatments {

    /**
     * Private, so no instance is ever made.
     */
    private CornerTreatments() {
    }

    /**
     * The treatment for a cornerFamily attribute value: 1 cuts the corner, 0 and any other value
     * round it.
     */
    public static CornerTreatment cornerTreatment(int family) {
        return family == 1 ? new CutCornerTreatment() : new RoundedCornerTreatment(family);
    }
}
