// Stand-in for the Google Play Billing library (not available here): ProductDetails, as the app reads it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * One product of the store: its id, its type (BillingClient.ProductType) and its subscription
 * offers (null for a one-time product). getOneTimePurchaseOfferDetails() gives the one-time offer
 * (null for a subscription) and getPackageName() the package name the product belongs to.
 */
public final class ProductDetails {

    /**
     * The library exposes these through getProductId(), getProductType() and
     * getSubscriptionOfferDetails(), which returns a plain List, and has no public fields.
     */
    public final String productId;
    public final String productType;
    public final OfferList subscriptionOfferDetails;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final String packageName;

    ProductDetails(String productId, String productType, OfferList subscriptionOffers,
            OneTimePurchaseOfferDetails oneTimeOffer, String packageName) {
        this.productId = productId;
        this.productType = productType;
        this.subscriptionOfferDetails = subscriptionOffers;
        this.oneTimeOffer = oneTimeOffer;
        this.packageName = packageName;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The offer of a one-time product: its offer token (may be null), plus its price. */
    public static final class OneTimePurchaseOfferDetails {

        public final String offerToken;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String offerToken, String formattedPrice) {
            this.offerToken = offerToken;
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    /**
     * The subscription offers. The app reads the first one with getFirst() on API 35, which the JDK
     * this runs on (17) lacks in java.util.List, so the list carries it.
     */
    public static final class OfferList extends ArrayList<SubscriptionOfferDetails> {

        OfferList(Collection<SubscriptionOfferDetails> offers) {
            super(offers);
        }

        public SubscriptionOfferDetails getFirst() {
            if (isEmpty()) {
                throw new NoSuchElementException();
            }
            return get(0);
        }
    }
}
