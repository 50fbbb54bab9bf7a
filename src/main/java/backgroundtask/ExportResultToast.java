/*
 * Shows a short toast with the number of successful and unsuccessful APK exports.
 */
package backgroundtask;

import args.TaskArgs;

import android.widget.Toast;

import app.main.AdPresenter;
import app.main.MainScreenController;

import java.util.Locale;

import ru.quavilio.apkextractor.R;

public final class ExportResultToast implements Runnable {
    public final TaskArgs activity;
    public final int successCount;
    public final int failCount;

    public ExportResultToast(TaskArgs taskArgs, int countSuccessful, int countUnsuccessful) {
        this.successCount = countSuccessful;
        this.failCount = countUnsuccessful;
        this.activity = taskArgs;
    }

    public final void run() {
        AdPresenter appManagerShare = (AdPresenter) this.activity.callback;
        if (appManagerShare != null) {
            MainScreenController mainScreenController = appManagerShare.controller;
            // Nothing is shown when no callback is set or the activity is missing or finishing, so
            // a result delivered after the screen closes is dropped.
            if (mainScreenController.activity != null && !mainScreenController.activity.isFinishing())
                Toast.makeText(
                        mainScreenController.activity.getApplicationContext().getApplicationContext(),
                        String.format(
                                Locale.getDefault(),
                                "%s %d\n%s %d",
                                mainScreenController.activity.getApplicationContext().getString(R.string.success),
                                successCount,
                                mainScreenController.activity.getApplicationContext().getString(R.string.unsuccessful),
                                failCount
                        ),
                        Toast.LENGTH_SHORT
                ).show();
        }
    }
}
