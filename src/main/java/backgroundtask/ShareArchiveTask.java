/*
 * Turns a list of archived APKs into content URIs that can be shared. Mode 0 posts mode 1 to show
 * the loading panel. For each Archive it then looks up the stored file, copies it into the cache
 * directory under a name built from package name, version name and version code, and exposes that
 * copy through FileProvider. The collected URIs are posted to the main handler in a
 * ResultRunnable. Any other type value only shows the loading panel.
 */
package backgroundtask;

import results.ResultRunnable;

import android.content.Context;
import android.os.Handler;

import androidx.core.content.FileProvider;

import app.main.AppSelectionListener;
import app.main.MainScreenController;
import app.media.TaggedDelegate;
import app.ui.AppUtilsKt;

import args.ShareArchivesArgs;
import executors.AppExecutors;

import strings.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ru.quavilio.apkextractor.model.AppInfo;
import ru.quavilio.apkextractor.model.Archive;

public final class ShareArchiveTask implements Runnable {
    public final int type;
    public final ShareArchivesArgs state;

    public ShareArchiveTask(ShareArchivesArgs shareArgs, int i) {
        this.type = i;
        this.state = shareArgs;
    }

    public final void run() {
        switch (type) {
            case 0: {
                ShareArchivesArgs shareArgs = this.state;
                ShareArchiveTask shareArchiveTask = new ShareArchiveTask(shareArgs, 1);
                AppExecutors executor = shareArgs.executors;
                TaggedDelegate taggedDelegate = executor.mainHandler;
                Handler handler = (Handler) taggedDelegate.target;
                handler.post(shareArchiveTask);
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = shareArgs.archives;
                for (int i = 0; i < arrayList2.size(); i++) {
                    Archive archive = (Archive) arrayList2.get(i);
                    // The context is re-read from its weak reference for each archive. Once it is
                    // gone, the remaining archives are skipped and the list can be shorter than
                    // the input.
                    Context context = shareArgs.context.get();
                    if (context == null) continue;

                    // A null archive file skips that entry.
                    File archiveFile = AppUtilsKt.getArchiveFile(context, archive);
                    if (archiveFile != null) {
                        AppInfo appInfo = archive.appInfo();
                        Locale locale = Locale.ENGLISH;
                        String format = StringUtils.appendAndBuild(new StringBuilder().append(appInfo.packageName()).append("-").append(appInfo.versionName()).append("-"), appInfo.versionCode(), ".apk");

                        // What gets shared is this copy in the cache directory, under the
                        // versioned name, not the stored archive file itself.
                        File cacheFile = new File(context.getCacheDir(), format);
                        if (!AppUtilsKt.copyFile(archiveFile, cacheFile)) {
                            cacheFile = null;
                        }

                        if (cacheFile != null) {
                            // The authority must match a FileProvider configured for the app and
                            // covering the cache path, otherwise getUriForFile throws.
                            arrayList.add(FileProvider.getUriForFile(context, "ru.quavilio.apkextractor.files", cacheFile));
                        }
                    }
                }

                taggedDelegate = executor.mainHandler;
                handler = (Handler) taggedDelegate.target;
                // Failed copies are left out, so an empty list is posted when nothing could be
                // prepared.
                Runnable resultRunnable = new ResultRunnable(shareArgs, 18, arrayList);
                handler.post(resultRunnable);
                return;
            }
            default: {
                AppSelectionListener appSelectionListener = this.state.listener;
                if (appSelectionListener != null) {
                    MainScreenController mainScreenController = appSelectionListener.controller;
                    if (mainScreenController.activity != null && !mainScreenController.activity.isFinishing()) {
                        mainScreenController.activity.showLoadingPanel();
                    }
                }
            }
        }
    }
}
