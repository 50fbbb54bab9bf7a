// Stand-in for the Google Play Billing library (not available here): the billing library's immutable list copy.
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ImmutableListCopy {

    private ImmutableListCopy() {
    }

    /** An unmodifiable copy of the items, in their order. */
    public static <E> List<E> copyOf(Collection<? extends E> items) {
        return Collections.unmodifiableList(new ArrayList<E>(items));
    }
}
