/*
 * A shared marker for a continuation that has finished. Reading its context or resuming it throws
 * IllegalStateException, so a late resume fails at once instead of running again.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Stands for a continuation that has finished and released its interceptor; any use of it is an
 * error.
 */
object CompletedContinuation : Continuation<Any?> {

    override val context: CoroutineContext
        get() = throw IllegalStateException("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        throw IllegalStateException("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}
