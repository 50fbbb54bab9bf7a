/*
 * Holds an operation for subclasses to key and apply, and checks whether the fragment's view
 * already matches its target.
 */
package app.ui

import views.ViewBindings

abstract class OperationHolder {
    var operation: Any? = null

    constructor(operation: FragmentOperation) {
        this.operation = operation
    }

    constructor()

    abstract fun getKey(): String

    abstract fun applyEffect(ad: Any)

    open val isStateUnchanged: Boolean
        get() {
            val newInfo = operation as FragmentOperation
            val view = newInfo.fragment.view
            val currentState = if (view != null) ViewBindings.stateOf(view) else 0
            val newState = newInfo.finalState
            // Any two states other than 2 count as equal. Current 1 and final 3 give true; current
            // 2 and final 1 give false. A fragment without a view counts as state 0.
            return currentState == newState || currentState != 2 && newState != 2
        }
}
