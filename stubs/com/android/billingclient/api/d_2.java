// Stand-in for the Google Play Billing library (not available here): BillingClientStateListener, the listener of BillingClient.g (startConnection).
package com.android.billingclient.api;

public interface d_2 {

    void onBillingSetupFinished(g_2 billingResult);

    void onBillingServiceDisconnected();
}
