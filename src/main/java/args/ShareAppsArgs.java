package args;

import android.content.Context;

import executors.AppExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.main.AdPresenter;

/**
 * State of one IconCallbackTask run (sharing the selected apps' APKs): c the app executors, d the
 * apps to share, e the context (held weakly) and f the AdPresenter that receives the URIs. Nulling f
 * detaches the task.
 */
public final class ShareAppsArgs {
    public final Object c;
    public final ArrayList<Object> d = new ArrayList<>();
    public final WeakReference<Context> e;
    public Object f;

    public ShareAppsArgs(AppExecutors executors, Context context, AdPresenter listener) {
        this.c = executors;
        this.e = new WeakReference<>(context);
        this.f = listener;
    }
}
