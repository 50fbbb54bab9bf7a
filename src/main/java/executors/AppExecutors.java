package executors;

import app.media.TaggedDelegate;
import executors.ExecutorHolder;

/** The app's executors: {@code c} runs background work, {@code d} holds the main-thread Handler. */
public final class AppExecutors {
    public final ExecutorHolder c = new ExecutorHolder();
    public final TaggedDelegate d = new TaggedDelegate(18);
}
