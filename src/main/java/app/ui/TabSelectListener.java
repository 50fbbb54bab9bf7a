/*
 * Click handler for the three list tabs: all, apps and system. Depending on its fixed mode, it
 * marks exactly one tab as selected, clears the other two, then tells the callback which tab index
 * was chosen.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import databinding.ListModeDialogBinding;
import app.main.AppSelectionListener;

public final class TabSelectListener implements View.OnClickListener
{
    public final int mode;

    public final ListModeDialogBinding tabs;

    public final AppSelectionListener callback;

    /**
     * The symbol is stored as the mode, which decides what every later click does.
     */
    public TabSelectListener(ListModeDialogBinding tabs, AppSelectionListener callback, int symbol) {
        this.mode = symbol;
        this.tabs = tabs;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view)
    {
        // Mode 0 selects all and mode 1 selects apps. Any other value falls through to system with
        // index 2.
        switch (mode)
        {
            case 0:
                // 選択タブの変更
                ((LinearLayout) tabs.all).setSelected(true);
                ((LinearLayout) tabs.apps).setSelected(false);
                ((LinearLayout) tabs.system).setSelected(false);
                // タブ操作のコールバック
                callback.onTabSelected(0);
                break;
            case 1:
                // 選択タブの変更
                ((LinearLayout) tabs.all).setSelected(false);
                ((LinearLayout) tabs.apps).setSelected(true);
                ((LinearLayout) tabs.system).setSelected(false);
                // タブ操作のコールバック
                callback.onTabSelected(1);
                break;
            // An out-of-range mode still lands here and selects the system tab.
            default:
                // 選択タブの変更
                ((LinearLayout) tabs.all).setSelected(false);
                ((LinearLayout) tabs.apps).setSelected(false);
                ((LinearLayout) tabs.system).setSelected(true);
                // タブ操作のコールバック
                callback.onTabSelected(2);
                // The selected flags are always set before the callback, so it can read the new
                // tab state.
                break;
        }
    }
}
