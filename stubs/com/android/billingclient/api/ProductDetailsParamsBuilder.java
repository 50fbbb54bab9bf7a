// Stand-in for the Google Play Billing library (not available here): the builder of one billing-flow product (ProductDetailsParams), constructed as kind 17.
package com.android.billingclient.api;

/**
 * R8 merged several builders into this class and told them apart by the kind; the app builds only
 * kind 17, the ProductDetailsParams builder, so that is the only kind this stand-in accepts. The
 * second argument is a slot of the merged class that kind 17 does not use. The caller sets
 * productDetails and offerToken and passes the builder to ProductDetailsParams.
 */
public final class ProductDetailsParamsBuilder {

    public ProductDetails productDetails;
    public String offerToken;

    public ProductDetailsParamsBuilder(int kind, boolean unusedByKind17) {
        if (kind != 17) {
            throw new IllegalArgumentException("Only kind 17 (ProductDetailsParams) is modelled, not " + kind);
        }
    }
}
