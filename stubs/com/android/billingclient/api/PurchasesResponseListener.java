// Stand-in for the Google Play Billing library (not available here): the answer of BillingClient.queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

/** purchases is never null; it is empty when nothing is owned. */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
