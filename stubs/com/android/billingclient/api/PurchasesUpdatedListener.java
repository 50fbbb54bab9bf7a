// Stand-in for the Google Play Billing library (not available here): hears how each billing flow ended.
package com.android.billingclient.api;

import java.util.List;

/** purchases is null unless the result is OK. */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
