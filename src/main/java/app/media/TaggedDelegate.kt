package app.media

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View

import billing.BillingClientHolder
import billing.ProductLists
import backgroundtask.IconCallback
import app.list.ArchiveViewHolder

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.google.android.material.progressindicator.CircularProgressIndicator

import java.util.Arrays

/**
 * Which methods work depends on kind, because each constructor stores a different target and every
 * override casts target to the type it needs. Calling a method meant for another kind throws
 * ClassCastException.
 */
class TaggedDelegate(@JvmField val kind: Int, @JvmField val target: Any) : IconCallback, BillingClientStateListener {
    /**
     * The int becomes kind and also picks the target: 18 gives a Handler on the main looper.
     */
    constructor(kind: Int) : this(
        kind,

        when (kind) {
            18 -> Handler(Looper.getMainLooper())
            else -> throw IllegalArgumentException("No target for kind $kind")
        }
    )

    override fun onFinished() {
        with(target as ArchiveViewHolder) {
            (binding.progressIndicator as CircularProgressIndicator).visibility = View.VISIBLE
            // INVISIBLE keeps the preview's layout space while the progress indicator shows.
            binding.preview.visibility = View.INVISIBLE
        }
    }

    override fun onIconLoaded(drawable: Drawable?) {
        with(target as ArchiveViewHolder) {
            (binding.progressIndicator as CircularProgressIndicator).visibility = View.GONE
            binding.preview.visibility = View.VISIBLE
            binding.preview.setImageDrawable(drawable)
        }
    }

    override fun onBillingServiceDisconnected() {
        with(target as BillingClientHolder) {
            // Indicate that the connection has been terminated.
            isConnected = false

            handleConnectionFailure()
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        with(target as BillingClientHolder) {
            // On success the retry delay is reset to 1000 ms and each
            // product id is queried on its own. Failures leave the delay as it is.
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                retryDelayMillis = 1000L
                isConnected = true

                queryProducts(Arrays.asList(*ProductLists.secondaryIds))

                queryProducts(Arrays.asList(*ProductLists.primaryIds))

            } else {
                handleConnectionFailure()
            }
        }
    }
}
