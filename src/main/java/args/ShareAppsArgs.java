/*
 * executors and listener are declared Object, so readers cast them back: ShareAppsTask casts
 * executors to AppExecutors and listener to AdPresenter before use.
 */
package args;

import android.content.Context;

import executors.AppExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.main.AdPresenter;

/**
 * State of one ShareAppsTask run (sharing the selected apps' APKs): the app executors, the apps to
 * share, the context (held weakly) and the AdPresenter that receives the URIs. Nulling listener
 * detaches the task.
 */
public final class ShareAppsArgs {
    public final Object executors;
    public final ArrayList<Object> apps = new ArrayList<>();
    public final WeakReference<Context> context;
    /**
     * Read on the main thread at each UI step of the task; null there makes that step do nothing.
     */
    public Object listener;

    public ShareAppsArgs(AppExecutors executors, Context context, AdPresenter listener) {
        this.executors = executors;
        this.context = new WeakReference<>(context);
        this.listener = listener;
    }
}
