/*
 * Base for continuations chained to a completion that may be null; subclasses supply resumeWith,
 * the context and releaseIntercepted, while toString reports the runtime class name.
 */
package app.coroutine

import kotlin.coroutines.Continuation

/**
 * A continuation that resumes [completion] when its own work ends; subclasses say how a
 * continuation intercepted for them is released.
 */
abstract class AbstractContinuation(val completion: Continuation<Any?>?) : Continuation<Any?> {

    protected abstract fun releaseIntercepted()

    override fun toString(): String = "Continuation at ${this::class.java.name}"
}
