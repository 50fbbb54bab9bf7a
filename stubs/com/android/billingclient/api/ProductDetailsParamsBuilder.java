// Stand-in for the Google Play Billing library (not available here): the builder of one billing-flow product (ProductDetailsParams), constructed as kind 17.
package com.android.billingclient.api;

/**
 * The app builds it as kind 17, the ProductDetailsParams builder, the only kind this stand-in
 * accepts; kind 17 does not use the second argument. The caller sets productDetails and offerToken
 * and passes the builder to ProductDetailsParams.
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
