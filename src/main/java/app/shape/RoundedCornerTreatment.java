/*
 * A rounded corner treatment that records the family it was built for; nothing in this class reads
 * that value.
 */
package app.shape;

import corner.CornerTreatment;

/**
 * A corner rounded with its corner size as the radius.
 */
public final class RoundedCornerTreatment extends CornerTreatment {
    /**
     * The corner family it was made for: 0 when read from a style, 3 for the default shape's
     * corners. Every family is drawn the same way.
     */
    public final int family;

    public RoundedCornerTreatment(int family) {
        this.family = family;
    }
}
