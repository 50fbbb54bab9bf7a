// Stand-in for the Google Play Billing library (not available here): BillingResult (.a is the response code).
package com.android.billingclient.api;

/**
 * The outcome of a billing call: a BillingClient.BillingResponseCode in a (0 is OK) and a
 * debug message in b.
 */
public final class g_2 {

    public final int a;
    public final String b;

    public g_2(int responseCode, String debugMessage) {
        this.a = responseCode;
        this.b = debugMessage;
    }
}
