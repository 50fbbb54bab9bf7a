/*
 * Whenever insets are dispatched, sets a view's padding to fixed base values plus, on each flagged
 * side, the insets of the type mask given at construction; insets are returned unconsumed.
 */
package app.ui

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import android.view.View

class PaddingInsetsListener(
    private val insetsType: Int,
    private val applyLeft: Boolean,
    private val mLeftPadding: Int,
    private val applyTop: Boolean,
    private val mTopPadding: Int,
    private val applyRight: Boolean,
    private val mRightPadding: Int,
    private val applyBottom: Boolean,
    private val mBottomPadding: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // insetsType is a WindowInsetsCompat.Type mask chosen by the caller.
        val typeInsets = insets.getInsets(insetsType)
        // Padding is rebuilt from the stored bases each time, so a base of 8 with a 48 bottom
        // inset always gives 56, and unflagged sides keep just their base.
        v.setPadding(
            if (applyLeft) mLeftPadding + typeInsets.left else mLeftPadding,
            if (applyTop) mTopPadding + typeInsets.top else mTopPadding,
            if (applyRight) mRightPadding + typeInsets.right else mRightPadding,
            if (applyBottom) mBottomPadding + typeInsets.bottom else mBottomPadding
        )

        return insets
    }
}
