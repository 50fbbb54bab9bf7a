// Stand-in for the Google Play Billing library (not available here): ProductDetailsParams, one product of a billing flow, built from a ParamsBuilder.
package com.android.billingclient.api;

import builders.ParamsBuilder;

/** a is the product to buy, b the offer token chosen for it (may be null for a one-time product). */
public final class e_2 {

    public final k_2 a;
    public final String b;

    public e_2(ParamsBuilder builder) {
        this.a = builder.productDetails;
        this.b = builder.offerToken;
    }
}
