/*
 * Builds the list of newly archived APKs for a set of apps and drives the loading panel around
 * that work. Mode 0 does the work. It posts mode 1 to the main handler to show the panel, then
 * copies each app's APK into an "archive" folder under the app's files directory, named by package
 * name plus the file's MD5 hash. It then posts a ResultRunnable carrying the new Archive entries,
 * and finally posts mode 2 to hide the panel and the installed bar. All three go to the same
 * Handler in that order, so the panel is shown before the result arrives and hidden after it.
 */
package backgroundtask;

import results.ResultRunnable;
import args.ArchiveTaskArgs;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.main.AppSelectionListener;
import app.main.MainScreenController;
import app.media.TaggedDelegate;

import executors.AppExecutors;

import strings.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.quavilio.apkextractor.model.AppInfo;
import ru.quavilio.apkextractor.model.Archive;

/**
 * Each instance performs one step of a load. mode selects the step, and the instances of one load
 * share the same state.
 */
public final class ArchiveLoadTask implements Runnable {
    public final int mode;
    public final ArchiveTaskArgs state;

    public ArchiveLoadTask(ArchiveTaskArgs archiveTaskArgs, int i) {
        this.mode = i;
        this.state = archiveTaskArgs;
    }

    public final void run() {
        switch (mode) {
            case 0: {
                ArchiveTaskArgs archiveTaskArgs = this.state;
                ArchiveLoadTask archiveLoadTask = new ArchiveLoadTask(archiveTaskArgs, 1);
                AppExecutors executor = archiveTaskArgs.executors;
                TaggedDelegate taggedDelegate = executor.mainHandler;
                ((Handler) taggedDelegate.target).post(archiveLoadTask);
                // The context is held weakly. If it is gone, no files are touched and an empty
                // list is still posted, so the result and hide steps run either way.
                Context context = archiveTaskArgs.reference.get() != null ? archiveTaskArgs.reference.get() : null;
                ArrayList arrayList;
                String str;
                if (context == null) {
                    arrayList = new ArrayList<>();
                } else {
                    File file = new File(context.getFilesDir(), "archive");
                    // If the folder is missing and cannot be created, the result is an empty list
                    // rather than an error.
                    if (file.exists() || file.mkdirs()) {
                        ArrayList<Archive> arrayList2 = new ArrayList<>();
                        ArrayList arrayList3 = archiveTaskArgs.items;
                        for (int i = 0; i < arrayList3.size(); i++) {
                            AppInfo appInfo = (AppInfo) arrayList3.get(i);
                            // The APK is read twice from this path, once to hash it and once to
                            // copy it.
                            String s = appInfo.publicSourceDir();

                            // Вычислить MD5 хеш файла APK
                            String md5FileHash = "";
                            // Any failure while hashing, including an unreadable path, leaves the
                            // hash empty, and the app is then skipped with no copy made.
                            try (FileInputStream inputStream = new FileInputStream(s)) {
                                MessageDigest md = MessageDigest.getInstance("MD5");
                                byte[] buffer = new byte[8192];
                                int bytesRead;
                                while ((bytesRead = inputStream.read(buffer)) > 0) {
                                    md.update(buffer, 0, bytesRead);
                                }
                                byte[] digest = md.digest();
                                // BigInteger drops leading zero bytes, so a digest whose first
                                // byte is 0x00 gives only 30 hex digits. %32s pads that with two
                                // spaces on the left, and replace turns them into zeros, giving
                                // the fixed 32-character form.
                                md5FileHash = String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0');

                                StringBuilder md5Builder = new StringBuilder(md5FileHash);
                                // A further guard that left-pads with zeros until the string is 32
                                // characters long.
                                while (md5Builder.length() < 32) {
                                    md5Builder.insert(0, "0");
                                }
                                md5FileHash = md5Builder.toString();
                            } catch (Exception e) {
                                md5FileHash = "";
                            }

                            // Если хеш успешно вычислен
                            if (!TextUtils.isEmpty(md5FileHash)) {
                                // str is the package name followed by the hash. It serves as both
                                // the file's base name and the Archive's name, so identical APK
                                // bytes for the same package map to one file.
                                str = appInfo.packageName() + md5FileHash;
                                String appFileName = StringUtils.concat(str, ".apk");
                                File file2 = new File(file, appFileName);
                                // an archive file that already exists is not listed again
                                if (!file2.exists()) {
                                    try {
                                        try (FileInputStream fis = new FileInputStream(s);
                                             FileOutputStream fos = new FileOutputStream(file2)) {
                                            byte[] buffer = new byte[1024];
                                            int length;
                                            while ((length = fis.read(buffer)) != -1) {
                                                fos.write(buffer, 0, length);
                                            }
                                        }
                                        // Only a completed copy is added, and its timestamp is
                                        // taken after the copy finished.
                                        arrayList2.add(new Archive(
                                                str,
                                                md5FileHash,
                                                System.currentTimeMillis(),
                                                appInfo
                                        ));
                                    } catch (IOException e) {
                                        // a failed copy is left out of the list, and its partial
                                        // file is removed so a later run copies it again
                                        file2.delete();
                                    }
                                }
                            }
                        }
                        // The list holds only the apps copied during this run.
                        arrayList = arrayList2;
                    } else {
                        arrayList = new ArrayList<>();
                    }
                }
                TaggedDelegate taggedDelegate2 = executor.mainHandler;
                ResultRunnable resultRunnable = new ResultRunnable(archiveTaskArgs, 13, arrayList);
                ((Handler) taggedDelegate2.target).post(resultRunnable);
                ArchiveLoadTask archiveLoadTask2 = new ArchiveLoadTask(archiveTaskArgs, 2);
                ((Handler) executor.mainHandler.target).post(archiveLoadTask2);
                return;
            }
            case 1: {
                ArchiveTaskArgs archiveTaskArgs2 = this.state;
                AppSelectionListener appSelectionListener = archiveTaskArgs2.listener;
                // Mode 1 does nothing if the listener is null, or if the activity is missing or
                // finishing. This way a step that runs after the screen has closed has no effect.
                if (appSelectionListener != null) {
                    MainScreenController mainScreenController = appSelectionListener.controller;
                    if (mainScreenController.activity != null && !mainScreenController.activity.isFinishing()) {
                        mainScreenController.activity.showLoadingPanel();
                    }
                }
                return;
            }
            // Every mode other than 0 and 1 hides the panel and the installed bar, under the same
            // null and finishing checks as mode 1.
            default: {
                ArchiveTaskArgs archiveTaskArgs3 = this.state;
                AppSelectionListener appSelectionListener2 = archiveTaskArgs3.listener;
                if (appSelectionListener2 != null) {
                    MainScreenController mainScreenController2 = appSelectionListener2.controller;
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
