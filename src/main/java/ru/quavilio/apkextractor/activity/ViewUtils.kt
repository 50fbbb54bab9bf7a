package ru.quavilio.apkextractor.activity

import android.view.View
import app.ui2.applyMarginInsets
import app.ui2.applyPaddingInsets

/** MainActivity's names for the view helpers of app/ui2/AppUtilsKt.kt. */
object ViewUtils {
    fun applyInsets(view: View, type: Int, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) =
        applyPaddingInsets(view, type, left, top, right, bottom)

    fun applySystemBarInsets(view: View, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) =
        applyMarginInsets(view, left, top, right, bottom)

    fun dpToPx(dp: Int): Int = app.ui2.dpToPx(dp)

    fun getScreenWidth(): Int = app.ui2.getScreenWidth()

    fun getScreenHeight(): Int = app.ui2.getScreenHeight()
}

/** java.lang.String.concat, which Kotlin's String does not expose. */
internal fun String.concat(other: String): String = this + other
