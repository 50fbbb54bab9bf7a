// Stand-in for the Google Play Billing library (not available here): ProductDetails, as the app reads it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * One product of the store: c is the product id, d the product type (BillingClient.ProductType),
 * h the subscription offers (null for a one-time product). a() gives the one-time offer (null for
 * a subscription) and d() the package name the product belongs to.
 */
public final class k_2 {

    public final String c;
    public final String d;
    public final OfferList h;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final String packageName;

    k_2(String productId, String productType, OfferList subscriptionOffers,
            OneTimePurchaseOfferDetails oneTimeOffer, String packageName) {
        this.c = productId;
        this.d = productType;
        this.h = subscriptionOffers;
        this.oneTimeOffer = oneTimeOffer;
        this.packageName = packageName;
    }

    public OneTimePurchaseOfferDetails a() {
        return oneTimeOffer;
    }

    public String d() {
        return packageName;
    }

    /** The offer of a one-time product: d is its offer token (may be null), plus its price. */
    public static final class OneTimePurchaseOfferDetails {

        public final String d;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String offerToken, String formattedPrice) {
            this.d = offerToken;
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
    public static final class OfferList extends ArrayList<j_2> {

        OfferList(Collection<j_2> offers) {
            super(offers);
        }

        public j_2 getFirst() {
            if (isEmpty()) {
                throw new NoSuchElementException();
            }
            return get(0);
        }
    }
}
