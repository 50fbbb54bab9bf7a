/*
 * Exports the APKs of a list of apps into a folder chosen through the Storage Access Framework and
 * reports the outcome. Mode 0 posts mode 1 to show the loading panel, then creates one document
 * per app under the target tree URI and streams the APK into it, counting the copies that
 * complete. It then posts an ExportResultToast with the success and failure counts, and finally
 * posts mode 2 to hide the panel and the installed bar. All three posts go to the same main
 * Handler in that order.
 */
package backgroundtask;

import args.TaskArgs;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import documents.DocumentRef;

import app.main.AdPresenter;
import app.main.MainScreenController;
import app.media.TaggedDelegate;

import executors.AppExecutors;

import strings.StringUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import ru.quavilio.apkextractor.model.AppInfo;

public final class ExportApkTask implements Runnable {
    public final int mode;
    public final TaskArgs state;

    public ExportApkTask(TaskArgs taskArgs, int i) {
        this.mode = i;
        this.state = taskArgs;
    }

    public final void run() {
        switch (mode) {
            case 0: {
                TaskArgs taskArgs = this.state;
                ExportApkTask exportApkTask = new ExportApkTask(taskArgs, 1);
                AppExecutors executor = (AppExecutors) taskArgs.executor;
                TaggedDelegate taggedDelegate = executor.mainHandler;
                ((Handler) taggedDelegate.target).post(exportApkTask);
                int i = 0;
                // The source context is held weakly. If it is gone, no copy is attempted, the
                // success count stays 0, and every app is reported as unsuccessful.
                ContentResolver contentResolver = ((WeakReference) taskArgs.resource).get() != null ? ((Context) ((WeakReference) taskArgs.resource).get()).getContentResolver() : null;
                ArrayList arrayList = (ArrayList) taskArgs.payload;
                if (contentResolver != null) {
                    int i2 = 0;
                    for (int i3 = 0; i3 < arrayList.size(); i3++) {
                        AppInfo appInfo = (AppInfo) arrayList.get(i3);
                        String s = appInfo.publicSourceDir();
                        Locale locale = Locale.ENGLISH;
                        // The display name is built from package name, version name and version
                        // code, with an .apk suffix.
                        String format = StringUtils.appendAndBuild(new StringBuilder().append(appInfo.packageName()).append("-").append(appInfo.versionName()).append("-"), appInfo.versionCode(), ".apk");
                        DocumentRef target = (DocumentRef) taskArgs.target;
                        Context targetContext = (Context) target.context;
                        Uri treeUri = (Uri) target.uri;
                        Uri uri = null;
                        try {
                            // The document is created through the target's own context and tree
                            // URI, while the bytes below are written through the source context's
                            // resolver.
                            uri = DocumentsContract.createDocument(targetContext.getContentResolver(), treeUri,
                                    "application/vnd.android.package-archive", format);
                        } catch (Exception e) {
                            // the document could not be created, this app is skipped
                        }
                        // Whether createDocument returns null or throws, createFile stays null, so
                        // that app adds nothing to the success count.
                        DocumentRef createFile = uri != null ? new DocumentRef(targetContext, 10, uri) : null;
                        if (createFile != null) {
                            try {
                                // The descriptor is opened in write mode. All three streams are
                                // closed by try-with-resources before the count is raised, so an
                                // exception at any point, including on close, counts as a failure.
                                try (FileInputStream inputStream = new FileInputStream(s); ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(((Uri) createFile.uri), "w")) {
                                    try (FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                                        byte[] buffer = new byte[1024];
                                        int length;
                                        while ((length = inputStream.read(buffer)) != -1) {
                                            fos.write(buffer, 0, length);
                                        }
                                    }
                                }
                                i2++;
                            } catch (Exception e) {
                                // a failed copy is counted as unsuccessful
                            }
                        }
                    }
                    i = i2;
                }
                // Failures are derived rather than counted: for 5 apps with 3 completed copies,
                // size is 5 - 3 = 2.
                int size = arrayList.size() - i;
                ExportResultToast exportResultToast = new ExportResultToast(taskArgs, i, size);
                ((Handler) executor.mainHandler.target).post(exportResultToast);
                ExportApkTask exportApkTask2 = new ExportApkTask(taskArgs, 2);
                ((Handler) executor.mainHandler.target).post(exportApkTask2);
                return;
            }
            case 1: {
                // Mode 1 shows the panel only when a callback is set and its activity exists and
                // is not finishing.
                AdPresenter appManagerShare = (AdPresenter) this.state.callback;
                if (appManagerShare != null) {
                    MainScreenController mainScreenController = appManagerShare.controller;
                    if (mainScreenController.activity != null && !mainScreenController.activity.isFinishing()) {
                        mainScreenController.activity.showLoadingPanel();
                    }
                }
                return;
            }
            // Any other mode hides the panel and the installed bar, under the same checks as mode
            // 1.
            default: {
                AdPresenter appManagerShare2 = (AdPresenter) this.state.callback;
                if (appManagerShare2 != null) {
                    MainScreenController mainScreenController2 = appManagerShare2.controller;
                    if (mainScreenController2.activity != null && !mainScreenController2.activity.isFinishing()) {
                        mainScreenController2.activity.hideLoadingPanel();
                        mainScreenController2.hideInstalledBar();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
