// Stand-in for the Google Play Billing library (not available here): the check each ProductDetailsParams of a billing flow goes through.
package com.android.billingclient.api;

import java.util.function.Consumer;

/** Rejects a missing entry in the product list of a billing flow. */
public final class ProductDetailsParamsCheck implements Consumer<Object> {

    @Override
    public void accept(Object productDetailsParams) {
        if (productDetailsParams == null) {
            throw new IllegalArgumentException("A billing flow cannot hold a null product");
        }
    }
}
