package app.info

import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows the soft keyboard when the view gains focus and hides it when focus is lost.
 */
class SoftKeyboardFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            val imm = v.context.getSystemService("input_method") as InputMethodManager
            // SDK 33 and later pass no show flag. Older versions pass 2.
            if (Build.VERSION.SDK_INT >= 33) {
                imm.showSoftInput(v, 0)
            } else {
                imm.showSoftInput(v, 2)
            }
        } else {
            (v.context.getSystemService("input_method") as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
            // Focus is cleared after hiding the keyboard.
            v.clearFocus()
        }
    }
}
