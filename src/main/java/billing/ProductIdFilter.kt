/*
 * A null entry never matches, so lists holding nulls can be filtered without checks.
 */
package billing

import com.android.billingclient.api.ProductDetails
import java.util.function.Predicate

/** Matches the product details whose product id is productId. */
class ProductIdFilter(private val productId: String) : Predicate<ProductDetails?> {

    override fun test(details: ProductDetails?): Boolean = details != null && details.productId == productId
}
