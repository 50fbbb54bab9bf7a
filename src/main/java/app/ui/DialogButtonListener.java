/*
 * Click handler for a dialog button. On each click it first closes the given dialog, then sends
 * the callback a result code chosen by the fixed mode.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.main.AppSelectionListener;

public final class DialogButtonListener implements View.OnClickListener
{
    public final int mode;

    public final AlertDialog dialog;

    public final AppSelectionListener callback;

    public DialogButtonListener(AlertDialog dialog, AppSelectionListener callback, int symbol) {
        this.mode = symbol;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view)
    {
        // Mode 0 reports 1, and any other mode, including negatives, reports -1.
        switch (mode)
        {
            case 0:
                // The dialog is dismissed before the callback runs, so the result arrives after
                // the dialog has started closing.
                dialog.dismiss();
                callback.onDialogResult(1);
                break;
            default:
                dialog.dismiss();
                callback.onDialogResult(-1);
                break;
        }
    }
}
