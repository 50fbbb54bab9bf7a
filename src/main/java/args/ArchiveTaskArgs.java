package args;

import android.content.Context;

import executors.AppExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.main.AppSelectionListener;

/**
 * State of one ArchiveLoadTask run: the app executors, the context (held weakly), the apps to
 * archive and the listener that receives the result. Nulling listener detaches the task.
 */
public final class ArchiveTaskArgs {
    public final AppExecutors executorHolder;
    public final WeakReference<Context> reference;
    public final ArrayList<Object> items = new ArrayList<>();
    public AppSelectionListener listener;

    public ArchiveTaskArgs(AppExecutors executors, Context context, AppSelectionListener listener) {
        this.executorHolder = executors;
        this.reference = new WeakReference<>(context);
        this.listener = listener;
    }

    // Other names MainActivity reads for the context and the listener.
    public WeakReference<Context> getTarget() {
        return reference;
    }

    public AppSelectionListener getCallback() {
        return listener;
    }

    public void setCallback(AppSelectionListener listener) {
        this.listener = listener;
    }
}
