/*
 * One untyped holder serves two tasks, so each reader must cast every slot to the type its
 * constructor put there; reading a slot as the other task's type fails with ClassCastException.
 */
package args;

import android.content.Context;
import android.content.pm.PackageManager;

import executors.AppExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import backgroundtask.IconCallback;
import cache.IconCache;

/**
 * State of one background icon load (IconLoadTask) or one APK export (ExportApkTask). The slots are
 * shared: executor holds the app executors; for an icon load resource is the PackageManager,
 * payload the icon cache, target the package name and callback the IconCallback; for an export
 * resource is a weak reference to the context, payload the apps to export, target the picked
 * DocumentRef and callback the AdPresenter. Clearing callback detaches the task from its receiver.
 */
public final class TaskArgs {
    public Object executor;
    public Object resource;
    public Object payload;
    public Object target;
    public Object callback;

    /**
     * Icon-load form: target stays null until setPackageName is called, so the package must be set
     * before the task reads it.
     */
    public TaskArgs(AppExecutors executors, IconCache iconCache, PackageManager packageManager, IconCallback iconCallback) {
        this.executor = executors;
        this.payload = iconCache;
        this.resource = packageManager;
        this.callback = iconCallback;
    }

    /**
     * Export form: payload starts as an empty list to fill with the apps, and target is null until
     * the chosen DocumentRef is stored.
     */
    public TaskArgs(AppExecutors executors, Context context, Object listener) {
        this.executor = executors;
        this.resource = new WeakReference<>(context);
        this.payload = new ArrayList<>();
        this.callback = listener;
    }

    /** The icon load's package name, which the view holders set under this name (= target). */
    public Object getPackageName() {
        return target;
    }

    public void setPackageName(Object packageName) {
        this.target = packageName;
    }
}
