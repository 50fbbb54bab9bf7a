/*
 * Every method only delegates to the matching top-level function in app.ui, so changes in
 * behaviour belong there.
 */
package ru.quavilio.apkextractor.activity

import android.view.View
import app.ui.applyMarginInsets
import app.ui.applyPaddingInsets

/** MainActivity's names for the view helpers of app/ui/AppUtils.kt. */
object ViewUtils {
    fun applyInsets(view: View, type: Int, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) =
        applyPaddingInsets(view, type, left, top, right, bottom)

    /**
     * Unlike applyInsets, this passes no inset type and goes to the margin helper, so it moves the
     * view's margins rather than its padding.
     */
    fun applySystemBarInsets(view: View, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) =
        applyMarginInsets(view, left, top, right, bottom)

    fun dpToPx(dp: Int): Int = app.ui.dpToPx(dp)

    fun getScreenWidth(): Int = app.ui.getScreenWidth()

    fun getScreenHeight(): Int = app.ui.getScreenHeight()
}

/** java.lang.String.concat, which Kotlin's String does not expose. */
internal fun String.concat(other: String): String = this + other
