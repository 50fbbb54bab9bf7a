/*
 * Closes the AlertDialog it was built with when the bound view is clicked, without reporting any
 * result back.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissClickListener implements View.OnClickListener
{
    public final int mode;

    public final AlertDialog dialog;

    /**
     * The symbol argument is stored as mode, and a null dialog makes onClick throw when it calls
     * dismiss.
     */
    public DismissClickListener(AlertDialog dialog, int symbol) {
        this.mode = symbol;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        // Both branches only dismiss the dialog, so the mode has no effect.
        switch (mode)
        {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
