/*
 * These ids must match the products set up in the store; queryProducts and queryPurchases send
 * them as given, and typeOf picks the product type by looking them up in secondaryIds.
 */
package billing

/**
 * The store's product ids, one list per product type: primaryIds are the one-time donations
 * ("inapp"), secondaryIds the subscriptions ("subs"; the app sells none at present, and an empty
 * list is never sent to the store).
 */
object ProductLists {

    @JvmField
    val primaryIds = arrayOf(
        "donate_1_5_dollar", "donate_3_dollars", "donate_5_dollars", "donate_10_dollars",
        "donate_15_dollars", "donate_30_dollars", "donate_50_dollars", "donate_100_dollars"
    )

    @JvmField
    val secondaryIds = arrayOf<String>()
}
