/*
 * Opens the soft keyboard when the view gains focus. When the view loses focus, it hides the
 * keyboard using the view's window token and then clears the view's focus.
 */
package app.info

import android.os.Build
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class SoftKeyboardFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SDK 33 and later pass no show flag. Older versions pass SHOW_FORCED.
            if (Build.VERSION.SDK_INT >= 33) {
                imm.showSoftInput(v, 0)
            } else {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
            }
        } else {
            (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
            v.clearFocus()
        }
    }
}
