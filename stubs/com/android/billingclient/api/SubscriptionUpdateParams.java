// Stand-in for the Google Play Billing library (not available here): the subscription update parameters of a billing flow (BillingFlowParams.subscriptionUpdateParams).
package com.android.billingclient.api;

/**
 * The default parameters, which the app always passes: the flow replaces no earlier purchase, so
 * there is nothing to hold.
 */
public final class SubscriptionUpdateParams {
}
