/*
 * Both fields are final and created with each instance, so one AppExecutors holds exactly one pool
 * and one TaggedDelegate.
 */
package executors;

import app.media.TaggedDelegate;

/** The app's executors: {@code background} runs background work, {@code mainHandler} holds the main-thread Handler. */
public final class AppExecutors {
    public final ExecutorHolder background = new ExecutorHolder();
    public final TaggedDelegate mainHandler = new TaggedDelegate(18);
}
