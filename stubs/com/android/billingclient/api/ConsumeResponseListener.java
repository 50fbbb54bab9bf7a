// Stand-in for the Google Play Billing library (not available here): the answer of BillingClient.consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
