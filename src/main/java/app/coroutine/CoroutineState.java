/*
 * Holds a mutable static current StateToken and an all-null constant token.
 */
package app.coroutine;

import state.StateToken;

public abstract class CoroutineState {
    public static StateToken currentContext;
    public static final StateToken EMPTY_CONTEXT = new StateToken(null, null, null);
}
