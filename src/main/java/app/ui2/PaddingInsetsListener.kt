package app.ui2

import P.l0_2
import P.n_2

import android.view.View

/**
 * Like MarginInsetsListener but for padding, with the insets type chosen by the caller. The base
 * padding is kept so repeated passes don't stack.
 */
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
) : n_2 {
    override fun e(v: View, insets: l0_2): l0_2 {
        val typeInsets = insets.a.f(insetsType)
        v.setPadding(
            if (applyLeft) mLeftPadding + typeInsets.a else mLeftPadding,
            if (applyTop) mTopPadding + typeInsets.b else mTopPadding,
            if (applyRight) mRightPadding + typeInsets.c else mRightPadding,
            if (applyBottom) mBottomPadding + typeInsets.d else mBottomPadding
        )

        return insets
    }
}
