// Stand-in for the Google Play Billing library (not available here): a subscription offer of a product (k_2.h); .a is its offer token.
package com.android.billingclient.api;

public final class j_2 {

    public final String a;

    public j_2(String offerToken) {
        this.a = offerToken;
    }
}
