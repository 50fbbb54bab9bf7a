// Stand-in for the Google Play Billing library (not available here): the client, with the methods the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Built with newBuilder(context).setListener(listener).enablePendingPurchases().build().
 * startConnection always connects; launchBillingFlow starts a flow.
 * Every listener is called on the main looper. The store behind it is {@link BillingStandIn}: no
 * products, no purchases, nothing is ever paid unless a test says so there. The service never
 * disconnects by itself, so onBillingServiceDisconnected is never called.
 */
public final class BillingClient {

    /** The response codes of BillingResult.responseCode. */
    public static final class BillingResponseCode {

        /**
         * Only some of the library's codes are defined here; ERROR, SERVICE_UNAVAILABLE,
         * BILLING_UNAVAILABLE and others are missing, though those present keep the library's
         * values.
         */
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** The values of ProductDetails.productType. */
    public static final class ProductType {

        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("A context is required");
            }
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("enablePendingPurchases() is required");
            }
            return new BillingClient(context.getPackageName(), listener);
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener purchasesListener;
    private volatile int state = DISCONNECTED;

    private BillingClient(String packageName, PurchasesUpdatedListener purchasesListener) {
        this.packageName = packageName;
        this.purchasesListener = purchasesListener;
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    /**
     * startConnection: the listener hears onBillingSetupFinished OK, or DEVELOPER_ERROR once
     * endConnection() has closed this client.
     */
    public synchronized void startConnection(BillingClientStateListener listener) {
        if (state == CLOSED) {
            mainHandler.post(() -> listener.onBillingSetupFinished(
                    result(BillingResponseCode.DEVELOPER_ERROR, "The client was closed by endConnection")));
            return;
        }
        if (state == DISCONNECTED) {
            state = CONNECTING;
        }
        // Setup always ends OK here, whereas the library can answer BILLING_UNAVAILABLE or
        // SERVICE_UNAVAILABLE.
        mainHandler.post(() -> {
            synchronized (this) {
                if (state == CLOSED) {
                    return;
                }
                state = CONNECTED;
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    /** Closes the client for good; no later call connects it again. */
    public synchronized void endConnection() {
        state = CLOSED;
    }

    /**
     * launchBillingFlow for the first product of params.productDetailsParamsList. The returned result says whether the
     * flow started: SERVICE_DISCONNECTED when not ready, DEVELOPER_ERROR without a product,
     * ITEM_UNAVAILABLE for a product the store does not hold, ITEM_ALREADY_OWNED while a purchase
     * of it is owned. A started flow ends on the PurchasesUpdatedListener: USER_CANCELED, or OK
     * with the purchase when a test answered it as paid.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected");
        }
        if (activity == null || params == null || params.productDetailsParamsList == null
                || params.productDetailsParamsList.isEmpty() || params.productDetailsParamsList.get(0).productDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "A billing flow needs an activity and a product");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        String productType = BillingStandIn.typeOf(productId);
        if (productType == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "The store holds no product " + productId);
        }
        if (BillingStandIn.owns(productId)) {
            return result(BillingResponseCode.ITEM_ALREADY_OWNED, "A purchase of " + productId + " is owned");
        }
        // No purchase screen opens and the activity goes unused, whereas the library shows Google
        // Play's purchase dialog over it.
        boolean paid = BillingStandIn.takePaidAnswer();
        mainHandler.post(() -> {
            if (paid) {
                Purchase purchase = BillingStandIn.recordPurchase(productId, productType);
                if (state != CLOSED) {
                    purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                            Collections.singletonList(purchase));
                }
            } else if (state != CLOSED) {
                purchasesListener.onPurchasesUpdated(
                        result(BillingResponseCode.USER_CANCELED, "Nothing was paid"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** The details of those products of that type that the store holds, in request order. */
    public void queryProductDetailsAsync(List<String> productIds, String productType,
            ProductDetailsResponseListener listener) {
        // The library's method takes a QueryProductDetailsParams, not a list of ids and a type.
        if (!isReady()) {
            mainHandler.post(() -> listener.onProductDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected"),
                    Collections.emptyList()));
            return;
        }
        List<ProductDetails> found = BillingStandIn.details(productIds, productType, packageName);
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** The owned purchases of products of that type. */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected"),
                    Collections.emptyList()));
            return;
        }
        List<Purchase> found = BillingStandIn.ownedOfType(productType);
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Ends the ownership of a purchase, so its product can be bought again. */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        // The library's consumeAsync takes a ConsumeParams holding the token, not the token
        // itself.
        BillingResult outcome;
        if (!isReady()) {
            outcome = result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected");
        } else if (BillingStandIn.consume(purchaseToken)) {
            outcome = result(BillingResponseCode.OK, "");
        } else {
            outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has that token");
        }
        mainHandler.post(() -> listener.onConsumeResponse(outcome, purchaseToken));
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }
}
