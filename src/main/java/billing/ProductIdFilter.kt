package billing

import com.android.billingclient.api.k_2
import java.util.function.Predicate

/** Matches the product details whose product id is productId. */
class ProductIdFilter(private val productId: String) : Predicate<k_2?> {

    override fun test(details: k_2?): Boolean = details != null && details.c == productId
}
