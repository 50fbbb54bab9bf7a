// Stand-in for the Google Play Billing library (not available here): the answer of BillingClient.queryProductDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

/** productDetails is never null; it is empty when the store holds none of the products. */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
