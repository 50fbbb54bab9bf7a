/*
 * Everything but listener is fixed at construction; items starts empty and is filled by the caller
 * after the args are built.
 */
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
    public final AppExecutors executors;
    public final WeakReference<Context> reference;
    public final ArrayList<Object> items = new ArrayList<>();
    public AppSelectionListener listener;

    public ArchiveTaskArgs(AppExecutors executors, Context context, AppSelectionListener listener) {
        this.executors = executors;
        // Held weakly so a pending task does not keep a closed activity alive; readers must handle
        // get() returning null.
        this.reference = new WeakReference<>(context);
        this.listener = listener;
    }
}
