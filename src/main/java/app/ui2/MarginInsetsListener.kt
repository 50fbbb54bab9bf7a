package app.ui2

import P.l0_2
import P.n_2

import android.view.View
import android.view.ViewGroup

/**
 * Base margins are held apart so each insets pass recomputes from them instead of adding onto the
 * previous pass.
 */
class MarginInsetsListener(
    private val applyLeft: Boolean,
    private val mLeftMargin: Int,
    private val applyTop: Boolean,
    private val mTopMargin: Int,
    private val applyRight: Boolean,
    private val mRightMargin: Int,
    private val applyBottom: Boolean,
    private val mBottomMargin: Int
) : n_2 {
    override fun e(v: View, insets: l0_2): l0_2 {
        val typeInsets = insets.a.f(143)
        val mlp = v.layoutParams as ViewGroup.MarginLayoutParams

        mlp.leftMargin = if (applyLeft) mLeftMargin + typeInsets.a else mLeftMargin
        mlp.topMargin = if (applyTop) mTopMargin + typeInsets.b else mTopMargin
        mlp.rightMargin = if (applyRight) mRightMargin + typeInsets.c else mRightMargin
        mlp.bottomMargin = if (applyBottom) mBottomMargin + typeInsets.d else mBottomMargin
        // Reassigning the params makes the view lay out again with the new margins.
        v.layoutParams = mlp

        return insets
    }
}
