/*
 * Copies the selected apps' APK files into the cache directory and shares them as FileProvider
 * URIs. The mode-0 run posts a mode-1 task to the main Handler before copying and a mode-2 task
 * with the URIs after; one Handler runs posts in order, so the loading panel always appears before
 * it is hidden. The UI modes read state.listener when they run, so a detached presenter (null) or
 * a finishing activity makes them do nothing.
 */
package backgroundtask;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.core.content.FileProvider;

import app.main.AdPresenter;
import app.main.MainScreenController;

import args.ShareAppsArgs;
import executors.AppExecutors;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ru.quavilio.apkextractor.model.AppInfo;
import strings.StringUtils;

/**
 * Shares the APKs of the selected installed apps. Mode 0 copies each APK into the cache directory
 * and collects FileProvider URIs, 1 shows loading, and any other value hides it, closes the
 * selection bar and opens the share sheet with the URIs.
 */
public final class ShareAppsTask implements Runnable {
    public final int mode;
    public final ShareAppsArgs state;
    public final ArrayList<Uri> uris;

    public ShareAppsTask(ShareAppsArgs shareArgs, int i) {
        this(shareArgs, i, new ArrayList<>());
    }

    /**
     * Only the mode-2 task gets a filled list; tasks made through the public constructor carry an
     * empty one.
     */
    private ShareAppsTask(ShareAppsArgs shareArgs, int i, ArrayList<Uri> uris) {
        this.mode = i;
        this.state = shareArgs;
        this.uris = uris;
    }

    public final void run() {
        switch (mode) {
            case 0: {
                ShareAppsArgs shareArgs = this.state;
                Handler handler = (Handler) ((AppExecutors) shareArgs.executors).mainHandler.target;
                handler.post(new ShareAppsTask(shareArgs, 1));
                ArrayList<Uri> result = new ArrayList<>();
                for (int i = 0; i < shareArgs.apps.size(); i++) {
                    AppInfo appInfo = (AppInfo) shareArgs.apps.get(i);
                    // The context is fetched for each app; once it is collected the rest is skipped.
                    Context context = shareArgs.context.get();
                    if (context == null) continue;
                    // The name starts with package name and version name, each followed by a dash;
                    // versionCode and ".apk" go to StringUtils.appendAndBuild for the rest. The
                    // same version shared again reuses the name, and FileOutputStream overwrites
                    // the older copy.
                    String name = StringUtils.appendAndBuild(new StringBuilder().append(appInfo.packageName()).append("-").append(appInfo.versionName()).append("-"), appInfo.versionCode(), ".apk");
                    File cacheFile = new File(context.getCacheDir(), name);
                    // An app whose APK cannot be read or copied is left out.
                    try (FileInputStream in = new FileInputStream(appInfo.publicSourceDir());
                         FileOutputStream out = new FileOutputStream(cacheFile)) {
                        // Streams the APK in 8 KB chunks until read returns -1; try-with-resources
                        // closes both streams even when a copy fails.
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                    } catch (Exception e) {
                        continue;
                    }
                    // getUriForFile accepts only files under a path the FileProvider with this
                    // authority declares, so the cache directory must be among its paths.
                    result.add(FileProvider.getUriForFile(context, "ru.quavilio.apkextractor.files", cacheFile));
                }
                // Posted even when every copy failed, so the panel is still hidden and
                // shareArchives is called with an empty list.
                handler.post(new ShareAppsTask(shareArgs, 2, result));
                return;
            }
            case 1: {
                AdPresenter presenter = (AdPresenter) this.state.listener;
                if (presenter != null) {
                    MainScreenController controller = presenter.controller;
                    if (controller.activity != null && !controller.activity.isFinishing()) {
                        controller.activity.showLoadingPanel();
                    }
                }
                return;
            }
            default: {
                AdPresenter presenter = (AdPresenter) this.state.listener;
                if (presenter != null) {
                    MainScreenController controller = presenter.controller;
                    if (controller.activity != null && !controller.activity.isFinishing()) {
                        controller.activity.hideLoadingPanel();
                        controller.hideInstalledBar();
                        MainScreenController.shareArchives(controller, uris);
                    }
                }
            }
        }
    }
}
