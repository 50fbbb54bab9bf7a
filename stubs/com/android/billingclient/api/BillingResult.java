// Stand-in for the Google Play Billing library (not available here): BillingResult.
package com.android.billingclient.api;

/**
 * The outcome of a billing call: a BillingClient.BillingResponseCode in responseCode (0 is OK)
 * and a debug message in debugMessage.
 */
public final class BillingResult {

    /**
     * Fields here; the library has getResponseCode() and getDebugMessage().
     */
    public final int responseCode;
    public final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }
}
