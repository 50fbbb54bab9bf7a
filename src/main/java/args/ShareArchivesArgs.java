/*
 * Only listener can change after construction; archives begins empty and the caller adds the
 * Archive items to share before the task starts.
 */
package args;

import android.content.Context;

import executors.AppExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.main.AppSelectionListener;
import ru.quavilio.apkextractor.model.Archive;

/**
 * State of one ShareArchiveTask run: the app executors, the archives to share, the context (held
 * weakly) and the listener that receives the URIs. Nulling listener detaches the task.
 */
public final class ShareArchivesArgs {
    public final AppExecutors executors;
    public final ArrayList<Archive> archives = new ArrayList<>();
    /**
     * A weak reference, so the context may be gone by the time the task reads it; get() then
     * returns null.
     */
    public final WeakReference<Context> context;
    public AppSelectionListener listener;

    public ShareArchivesArgs(AppExecutors executors, Context context, AppSelectionListener listener) {
        this.executors = executors;
        this.context = new WeakReference<>(context);
        this.listener = listener;
    }
}
