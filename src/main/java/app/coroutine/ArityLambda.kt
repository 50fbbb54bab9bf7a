/*
 * Restricted counterpart of the arity continuation: arity and toString are final here, and a null
 * completion makes toString render the object as a lambda.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

internal abstract class ArityLambda(final override val arity: Int, completion: Continuation<Any?>?) :
    RestrictedContinuation(completion), FunctionBase<Any> {

    final override fun toString(): String =
        if (completion == null) {
            Reflection.renderLambdaToString(this)
        }
        else {
            super.toString()
        }
}
