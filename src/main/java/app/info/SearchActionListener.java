/*
 * Handles the keyboard's search action on a text field by passing the typed text as a filter query
 * to the list of the current screen.
 */
package app.info;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.main.MainScreenController;
import ru.quavilio.apkextractor.activity.MainActivity;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final MainActivity activity;

    public SearchActionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled;
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        // Only the search action is consumed. Returning false for other actions lets the TextView
        // apply its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = textView.getText().toString();
            MainScreenController mainScreenController = mainActivity.controller;
            // Without an activity nothing is filtered, yet the action still counts as handled.
            // Screen 0 filters the app adapter, screen 6 the archive adapter, and any other screen
            // ignores the query.
            if (mainScreenController.activity != null) {
                int screen = mainScreenController.currentScreen;
                if (screen == 0) {
                    mainScreenController.appAdapter.setQuery(query);
                } else if (screen == 6) {
                    mainScreenController.archiveAdapter.setQuery(query);
                }
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
