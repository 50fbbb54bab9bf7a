// Stand-in for the Google Play Billing library (not available here): an owned purchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase of one product, owned until it is consumed. */
public final class Purchase {

    /** The values of getPurchaseState(). */
    public static final class PurchaseState {

        /**
         * This stub defines only PURCHASED, while the Play Billing library's PurchaseState also
         * has PENDING and UNSPECIFIED_STATE.
         */
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final String productId;
    final String productType;
    private final String purchaseToken;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    /** The ids of the products bought; one here. */
    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** Always PURCHASED: the stand-in's store completes a paid flow at once. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
