/*
 * Loads one app's icon by package name through PackageManager, reusing a shared LRU icon cache,
 * and hands the result to the main handler. Mode 0 first posts mode 1, which calls the callback's
 * onFinished. It then resolves the icon and posts a ResultRunnable carrying it, so onFinished is
 * queued ahead of the icon delivery.
 */
package backgroundtask;

import results.ResultRunnable;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.LruCache;

import app.media.TaggedDelegate;

import executors.AppExecutors;

import cache.IconCache;

import args.TaskArgs;

public final class IconLoadTask implements Runnable {
    public final int mode;
    public final TaskArgs state;

    public IconLoadTask(TaskArgs taskArgs, int i) {
        this.mode = i;
        this.state = taskArgs;
    }

    public final void run() {
        switch (this.mode) {
            case 0: {
                Drawable applicationIcon;
                TaskArgs taskArgs = this.state;
                // Fails with a NullPointerException right away when state is null.
                taskArgs.getClass();

                IconLoadTask iconLoadTask2 = new IconLoadTask(taskArgs, 1);
                AppExecutors executor = (AppExecutors) taskArgs.executor;
                TaggedDelegate taggedDelegate3 = executor.mainHandler;
                ((Handler) taggedDelegate3.target).post(iconLoadTask2);
                String str = (String) taskArgs.target;
                LruCache iconCache = (IconCache) taskArgs.payload;

                // The cache key is the package name held in target.
                if (iconCache.get(str) == null) {
                    try {
                        applicationIcon = ((PackageManager) taskArgs.resource).getApplicationIcon((String) taskArgs.target);
                        // The cache is checked again before storing, so an entry that appeared
                        // after the first lookup is kept rather than replaced.
                        if (iconCache.get((String) taskArgs.target) == null) {
                            iconCache.put((String) taskArgs.target, applicationIcon);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // An unknown package yields a null icon, which is still posted but never
                        // cached.
                        applicationIcon = null;
                    }
                } else {
                    applicationIcon = (Drawable) iconCache.get((String) taskArgs.target);
                }
                ResultRunnable resultRunnable = new ResultRunnable(taskArgs, 15, applicationIcon);
                taggedDelegate3 = executor.mainHandler;
                ((Handler) taggedDelegate3.target).post(resultRunnable);
                return;
            }

            // Any mode other than 0 only notifies the callback, if one is set.
            default: {
                IconCallback iconCallback = (IconCallback) this.state.callback;
                if (iconCallback != null) {
                    iconCallback.onFinished();
                }
            }
        }
    }
}
