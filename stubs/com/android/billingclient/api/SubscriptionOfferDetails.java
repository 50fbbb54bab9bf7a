// Stand-in for the Google Play Billing library (not available here): a subscription offer of a product (ProductDetails.subscriptionOfferDetails).
package com.android.billingclient.api;

public final class SubscriptionOfferDetails {

    public final String offerToken;

    public SubscriptionOfferDetails(String offerToken) {
        this.offerToken = offerToken;
    }
}
