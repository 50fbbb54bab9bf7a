// Stand-in for the Google Play Billing library (not available here): BillingFlowParams, the argument of BillingClient.f (launchBillingFlow).
package com.android.billingclient.api;

import java.util.List;

import purchase.UpdateParams;

/**
 * Filled field by field by the caller: a says the first product names its package, b holds the
 * subscription update parameters, c the products to buy (only the first one is bought here), d the
 * details of the older SKU-based API, which this stand-in does not serve.
 */
public final class f_2 {

    public boolean a;
    public UpdateParams b;
    public List<e_2> c;
    public List<Object> d;
}
