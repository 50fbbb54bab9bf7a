// Stand-in for the Google Play Billing library (not available here): ProductDetailsParams, one product of a billing flow, built from a ProductDetailsParamsBuilder.
package com.android.billingclient.api;

/** productDetails is the product to buy, offerToken the offer token chosen for it (may be null for a one-time product). */
public final class ProductDetailsParams {

    public final ProductDetails productDetails;
    public final String offerToken;

    public ProductDetailsParams(ProductDetailsParamsBuilder builder) {
        // Nulls are copied unchecked; the library's build() requires productDetails.
        this.productDetails = builder.productDetails;
        this.offerToken = builder.offerToken;
    }
}
