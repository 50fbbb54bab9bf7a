package args;

import android.content.Context;

import executors.AppExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.main.AppSelectionListener;
import ru.quavilio.apkextractor.model.Archive;

/**
 * State of one ShareArchiveTask run: c the app executors, d the archives to share, e_3 the context
 * (held weakly) and f the listener that receives the URIs. Nulling f detaches the task.
 */
public final class ShareArchivesArgs {
    public final AppExecutors c;
    public final ArrayList<Archive> d = new ArrayList<>();
    public final WeakReference<Context> e_3;
    public AppSelectionListener f;

    public ShareArchivesArgs(AppExecutors executors, Context context, AppSelectionListener listener) {
        this.c = executors;
        this.e_3 = new WeakReference<>(context);
        this.f = listener;
    }
}
