/*
 * Continuation base that carries a coroutine context and caches the interceptor-wrapped form of
 * itself. The one-argument constructor takes its context from the completion. intercepted() asks
 * the context's ContinuationInterceptor once and keeps the answer, and releaseIntercepted() hands
 * it back and marks the slot with CompletedContinuation.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

public abstract class ContextContinuation public constructor(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : AbstractContinuation(completion) {
    public constructor(completion: Continuation<Any?>?) : this(
        completion,
        completion?.context
    )

    /**
     * Throws if neither an explicit context nor a completion carrying one was given.
     */
    public override val context: CoroutineContext
        get() = _context!!

    @Transient
    private var intercepted: Continuation<Any?>? = null

    public fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                .also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Only a distinct wrapper is released; when no interceptor wrapped it, the object itself
        // was cached and nothing goes back to an interceptor.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }
}
