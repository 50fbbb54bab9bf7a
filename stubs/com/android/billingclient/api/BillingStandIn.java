// Stand-in for the Google Play Billing library (not available here): the store behind every BillingClient, with test-only hooks.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store of this stand-in. It holds no products and no purchases, and it is never paid: a
 * product query answers an empty list, a purchase query an empty list, a billing flow for a
 * product the store does not hold fails with ITEM_UNAVAILABLE, and a flow for a product it does
 * hold ends USER_CANCELED.
 *
 * TEST-ONLY hooks. No app code calls them; only a test's own call changes the store:
 * <ul>
 *   <li>{@link #addProductForTest(String, String, String)}: the store offers that product from
 *       then on (a one-time product carries its price; a subscription carries one offer);</li>
 *   <li>{@link #answerNextFlowAsPaidForTest()}: the next billing flow for a product the store
 *       holds ends paid: the purchase is owned (queryPurchasesAsync lists it until it is consumed)
 *       and the client's PurchasesUpdatedListener hears OK with it;</li>
 *   <li>{@link #resetForTest()}: back to no products, no purchases and no paid answer.</li>
 * </ul>
 */
public final class BillingStandIn {

    /**
     * The store lives in static fields shared by every BillingClient in the JVM until
     * resetForTest(), whereas the library's products and purchases come from Google Play.
     */
    private static final Map<String, StoreProduct> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static int paidAnswers;
    private static int tokenCount;

    private BillingStandIn() {
    }

    /** TEST-ONLY. productType is BillingClient.ProductType.INAPP or SUBS. */
    public static synchronized void addProductForTest(String productId, String productType,
            String formattedPrice) {
        if (!BillingClient.ProductType.INAPP.equals(productType)
                && !BillingClient.ProductType.SUBS.equals(productType)) {
            throw new IllegalArgumentException("Unknown product type " + productType);
        }
        products.put(productId, new StoreProduct(productType, formattedPrice));
    }

    /** TEST-ONLY. Each call makes one more flow end paid. */
    public static synchronized void answerNextFlowAsPaidForTest() {
        paidAnswers++;
    }

    /** TEST-ONLY. */
    public static synchronized void resetForTest() {
        products.clear();
        owned.clear();
        paidAnswers = 0;
        tokenCount = 0;
    }

    /** The type of a product the store holds, or null. */
    static synchronized String typeOf(String productId) {
        StoreProduct product = products.get(productId);
        return product == null ? null : product.type;
    }

    /** The details of the requested products of that type that the store holds, in request order. */
    static synchronized List<ProductDetails> details(List<String> productIds, String productType,
            String packageName) {
        List<ProductDetails> found = new ArrayList<>();
        for (String productId : productIds) {
            StoreProduct product = products.get(productId);
            if (product == null || !product.type.equals(productType)) {
                continue;
            }
            if (BillingClient.ProductType.SUBS.equals(productType)) {
                ProductDetails.OfferList offers = new ProductDetails.OfferList(
                        Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId)));
                found.add(new ProductDetails(productId, productType, offers, null, packageName));
            } else {
                ProductDetails.OneTimePurchaseOfferDetails offer =
                        new ProductDetails.OneTimePurchaseOfferDetails(null, product.formattedPrice);
                found.add(new ProductDetails(productId, productType, null, offer, packageName));
            }
        }
        return found;
    }

    /** Takes one paid answer if a test left one. */
    static synchronized boolean takePaidAnswer() {
        if (paidAnswers == 0) {
            return false;
        }
        paidAnswers--;
        return true;
    }

    static synchronized Purchase recordPurchase(String productId, String productType) {
        // Tokens count up from 1 after each reset, whereas the library's purchase tokens are
        // opaque strings from Google Play.
        tokenCount++;
        Purchase purchase = new Purchase(productId, productType, "purchase-token-" + tokenCount);
        owned.add(purchase);
        return purchase;
    }

    static synchronized boolean owns(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized List<Purchase> ownedOfType(String productType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(productType)) {
                found.add(purchase);
            }
        }
        return found;
    }

    /** Ends the ownership of a purchase; false when no owned purchase has that token. */
    static synchronized boolean consume(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(purchaseToken)) {
                owned.remove(i);
                return true;
            }
        }
        return false;
    }

    private static final class StoreProduct {

        final String type;
        final String formattedPrice;

        StoreProduct(String type, String formattedPrice) {
            this.type = type;
            this.formattedPrice = formattedPrice;
        }
    }
}
