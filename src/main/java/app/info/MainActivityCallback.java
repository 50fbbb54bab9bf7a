/*
 * Serves both as an image-load callback and as an activity-result callback for the main screen. A
 * loaded bitmap goes to the one image view that targetId chooses. A returned tree URI becomes an
 * export destination. The controller's previous export task is detached and replaced by a fresh
 * TaskArgs, which holds a copy of the selected apps. An ExportApkTask for it is then queued on the
 * background executor.
 */
package app.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultCallback;
import databinding.AppsHeaderBinding;

import backgroundtask.BitmapCallback;
import backgroundtask.ExportApkTask;
import databinding.ContentBinding;
import databinding.ScreenCardBinding;
import executors.AppExecutors;
import executors.ExecutorHolder;
import databinding.ContentLayoutBinding;
import documents.DocumentRef;
import args.TaskArgs;
import app.main.AdPresenter;
import app.main.MainScreenController;
import databinding.InfoCardBinding;
import databinding.DonateBinding;
import databinding.UsageCardBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.quavilio.apkextractor.App;
import ru.quavilio.apkextractor.activity.MainActivity;

/**
 * targetId selects which image view receives a loaded bitmap. onActivityResult starts an export into a picked
 * document tree.
 */
public final class MainActivityCallback implements ActivityResultCallback<Uri>, BitmapCallback {
    /**
     * Fixed per instance; 1 to 8 each choose a specific view, and any other value, including 0 or
     * a negative, falls to the app card icon.
     */
    public final int targetId;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity, int targetId) {
        this.targetId = targetId;
        this.activity = mainActivity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // 1 donate icon, 2 about icon, 3 header picture, 4 storage card icon, 5 RAM card icon, 6
        // chart card icon, 7 device card icon, 8 sensor card header. Each case first checks that a
        // binding exists and that the activity is not finishing, so a bitmap that arrives after
        // the screen is gone is dropped.
        switch (this.targetId) {
            case 1: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.binding != null && !mainActivity.isFinishing()) {
                    ((DonateBinding) ((ContentBinding) mainActivity.binding.content).donateSection).icon.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.binding != null && !mainActivity.isFinishing()) {
                    ((InfoCardBinding) ((ContentBinding) mainActivity.binding.content).aboutSection).icon.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            case 3: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.binding != null && !mainActivity.isFinishing()) {
                    ((ImageView) ((AppsHeaderBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).header).picture).setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            case 4: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.binding != null && !mainActivity.isFinishing()) {
                    ((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).storageCard).icon.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            case 5: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.binding != null && !mainActivity.isFinishing()) {
                    ((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).ramCard).icon.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            case 6: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.binding != null && !mainActivity.isFinishing()) {
                    ((InfoCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).chartCard).icon.setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            case 7: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.binding != null && !mainActivity.isFinishing()) {
                    ((ImageView) ((InfoCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).deviceCard).icon).setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            case 8: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.binding != null && !mainActivity.isFinishing()) {
                    ((ImageView) ((ContentLayoutBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).sensorCard).header).setImageBitmap(bitmap);
                    return;
                }
                return;
            }
            // Reached for every targetId outside 1 to 8.
            default: {
                MainActivity mainActivity = this.activity;
                if (mainActivity.binding != null && !mainActivity.isFinishing()) {
                    ((ImageView) ((ScreenCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).appCard).icon).setImageBitmap(bitmap);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(Uri obj) {
        Uri uri = (Uri) obj;
        MainScreenController mainScreenController = this.activity.controller;
        Context context = mainScreenController.activity;
        // A null uri (no tree returned) or a controller without an activity skips the export
        // entirely; the controller itself must be non-null, since it is read on the line above.
        if (context != null && uri != null) {
            // The tree URI is turned into the document URI of the tree's root, through its tree
            // document id, before it is wrapped as the export target.
            DocumentRef exportTarget = new DocumentRef(context.getApplicationContext(), 10, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)));
            // Flag 3 combines the read and write URI grant flags, granted to this app's own
            // package for the picked tree.
            mainScreenController.activity.getApplicationContext().grantUriPermission(mainScreenController.activity.getApplicationContext().getPackageName(), uri, 3);
            // Any previous export task loses its weak resource and its callback before the
            // controller's reference is cleared and replaced.
            TaskArgs previousLoader = mainScreenController.exportTask;
            if (previousLoader != null) {
                ((WeakReference) previousLoader.resource).clear();
                previousLoader.callback = null;
            }
            mainScreenController.exportTask = null;
            // The new task reports through an AdPresenter that wraps the controller, and it is
            // stored on the controller before it is started.
            TaskArgs exportLoader = new TaskArgs(App.utils, mainScreenController.activity.getApplicationContext(), new AdPresenter(mainScreenController));
            mainScreenController.exportTask = exportLoader;
            // Copies the adapter's current selection into the loader's own list, so the export works
            // on this snapshot.
            ArrayList apps = mainScreenController.appAdapter.selectedItems;
            ArrayList items = (ArrayList) exportLoader.payload;
            items.clear();
            items.addAll(apps);
            // Payload and target are both set before execute. The executor hand-off makes these
            // writes visible to the task when it runs on the background thread.
            exportLoader.target = exportTarget;
            ExportApkTask exportApkTask = new ExportApkTask(exportLoader, 0);
            ((ExecutorHolder) ((AppExecutors) exportLoader.executor).background).executor.execute(exportApkTask);
        }
    }
}
