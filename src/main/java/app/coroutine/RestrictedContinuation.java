package app.coroutine;

import n4.j_2;

public abstract class RestrictedContinuation extends AbstractContinuation {
    /**
     * A null continuation is allowed. Any other continuation must have the context j_2.b.
     */
    public RestrictedContinuation(n4.d_2 continuation) {
        super(continuation);
        if (continuation != null && continuation.getContext() != j_2.b) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    /**
     * The context is always j_2.b, whatever continuation was given.
     */
    @Override
    public final n4.i_2 getContext() {
        return j_2.b;
    }
}
