/*
 * Every store call here is asynchronous and returns early while billingClient is null. Product
 * details feed products and prices and, on screen 4, the donate labels; purchases, from
 * queryPurchases or onPurchasesUpdated, go through handlePurchases to the controller. Connection
 * retries run on a main-looper Handler, which reconnect clears before connecting at once.
 */
package billing

import android.content.Context
import android.os.Handler
import android.os.Looper

import app.main.AdPresenter
import app.ui.TaskRunnable

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails

/**
 * Holds the billing client of the donate screen. It connects on creation (TaskRunnable 27, whose
 * state listener is TaggedDelegate 25); on success the product details are queried, which makes
 * the holder ready and fills prices. A lost or failed connection is retried with a doubling delay.
 * Bought products are credited to the controller once the store has consumed them, so a donation
 * is counted once and can be made again.
 */
class BillingClientHolder(context: Context, listener: AdPresenter?) : PurchasesUpdatedListener {

    @JvmField
    var billingClient: BillingClient? = null

    @JvmField
    var listener: AdPresenter? = listener

    /** True once product details have arrived from the store. */
    @JvmField
    var ready = false

    @JvmField
    var isConnected = false

    /**
     * Grows 1000, 2000, 4000 and so on up to 900000 ms (15 minutes), where it then stays.
     */
    @JvmField
    var retryDelayMillis = 1000L

    @JvmField
    val products = ArrayList<ProductDetails>()

    /** Product id to its formatted price, for the donate screen's labels. */
    @JvmField
    val prices = HashMap<String, String>()

    private val handler = Handler(Looper.getMainLooper())

    val client: BillingClient get() = billingClient!!

    init {
        billingClient = BillingClient.newBuilder(context.applicationContext).setListener(this)
            .enablePendingPurchases().build()
        TaskRunnable(27, this).run()
    }

    /** Asks the store for the details of ids; the answer replaces those products and their prices. */
    fun queryProducts(ids: List<String>) {
        val current = billingClient ?: return
        if (ids.isEmpty()) {
            return
        }
        current.queryProductDetailsAsync(ids, typeOf(ids)) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // Only the asked ids are replaced, so a reply for the one-time ids leaves any
                // subscription details in place.
                products.removeAll { it.productId in ids }
                products.addAll(details)
                ready = true
                updatePrices()
                listener?.controller?.let { controller ->
                    if (controller.currentScreen == 4) {
                        controller.activity?.setDonateLabels(prices)
                    }
                }
            }
        }
    }

    /** Fills prices from the known products: the one-time price, else nothing for that id. */
    fun updatePrices() {
        for (details in products) {
            // A product without a one-time offer, such as a subscription, keeps whatever price it
            // had before, since nothing here removes entries from prices.
            val price = details.getOneTimePurchaseOfferDetails()?.formattedPrice ?: continue
            prices[details.productId] = price
        }
    }

    /** Asks the store for owned purchases of ids and credits each one. */
    fun queryPurchases(ids: List<String>) {
        val current = billingClient ?: return
        if (ids.isEmpty()) {
            return
        }
        current.queryPurchasesAsync(typeOf(ids)) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                handlePurchases(purchases.filter { purchase -> purchase.products.any { it in ids } })
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // An OK result with null purchases is not a cancellation, so it falls through and reports
        // a failure too; only USER_CANCELED stays silent.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        } else if (billingResult.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            listener?.onPurchaseFailed()
        }
    }

    /** Each purchased product is consumed first; only a consumed purchase is credited. */
    private fun handlePurchases(purchases: List<Purchase>) {
        val current = billingClient ?: return
        for (purchase in purchases) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            current.consumeAsync(purchase.purchaseToken) { result, _ ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener?.controller?.processDonations(ArrayList(purchase.products))
                }
            }
        }
    }

    /** The connection failed or was lost: connect again after the current delay, then double it. */
    fun handleConnectionFailure() {
        isConnected = false
        // The retry uses the delay before doubling, so the first retry waits 1 s and the next 2 s.
        handler.postDelayed(TaskRunnable(27, this), retryDelayMillis)
        retryDelayMillis = minOf(retryDelayMillis * 2, 900000L)
    }

    fun onDisconnected() {
        handleConnectionFailure()
    }

    /** Connects again when not connected; otherwise asks for the product details again. */
    fun reconnect() {
        val current = billingClient ?: return
        // A ready client only refreshes details; the empty secondary list returns at once, so only
        // the one-time ids reach the store.
        if (current.isReady) {
            queryProducts(ProductLists.secondaryIds.asList())
            queryProducts(ProductLists.primaryIds.asList())
        } else {
            // Dropping queued retries first keeps a delayed connect from starting a second one
            // alongside this immediate connect.
            handler.removeCallbacksAndMessages(null)
            TaskRunnable(27, this).run()
        }
    }

    /**
     * Empty ids would give SUBS, since all() is true on an empty list, but both queries return
     * before calling this; the one-time ids match no subscription id and map to INAPP.
     */
    private fun typeOf(ids: List<String>): String =
        if (ids.all { it in ProductLists.secondaryIds }) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
}
