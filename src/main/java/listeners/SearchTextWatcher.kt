/*
 * Hands the full search text to the adapter of the screen now shown, which filters its own list.
 * It acts only after each edit.
 */
package listeners

import android.text.Editable
import android.text.TextWatcher
import ru.quavilio.apkextractor.activity.MainActivity

/**
 * Filters the list on screen as the search text changes: the installed apps on screen 0, the
 * archives on screen 6. kind is 2, the only kind built.
 */
class SearchTextWatcher(private val activity: MainActivity, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Only the text after the change matters.
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The filter runs once the edit is complete, in afterTextChanged.
    }

    override fun afterTextChanged(s: Editable?) {
        val controller = activity.controller
        // Once the controller has lost its activity, the text is ignored.
        if (controller.activity == null) return
        // A null Editable becomes an empty query, which the adapter gets like any other text.
        val query = s?.toString() ?: ""
        // Any screen other than 0 and 6 ignores the text.
        when (controller.currentScreen) {
            0 -> controller.appAdapter.setQuery(query)
            6 -> controller.archiveAdapter.setQuery(query)
        }
    }
}
