// Stand-in for the Google Play Billing library (not available here): BillingFlowParams, the argument of BillingClient.launchBillingFlow.
package com.android.billingclient.api;

import java.util.List;

/**
 * Filled field by field by the caller: whether the first product names its package, the
 * subscription update parameters, the products to buy (only the first one is bought here) and the
 * details of the older SKU-based API, which this stand-in does not serve.
 */
public final class BillingFlowParams {

    /**
     * The library's are private, set through BillingFlowParams.newBuilder().
     */
    public boolean firstProductHasPackage;
    public SubscriptionUpdateParams subscriptionUpdateParams;
    public List<ProductDetailsParams> productDetailsParamsList;
    public List<Object> skuDetailsList;
}
