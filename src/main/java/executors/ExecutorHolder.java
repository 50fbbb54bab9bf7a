/*
 * A cached pool makes threads on demand and reuses idle ones. The field is public and not final.
 */
package executors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Holds the executor that runs the app's background work. */
public final class ExecutorHolder {
    public Executor executor = Executors.newCachedThreadPool();
}
