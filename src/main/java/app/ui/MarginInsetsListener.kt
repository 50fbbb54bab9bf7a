/*
 * Whenever window insets are dispatched, sets the view's margins to fixed base values plus the
 * matching side of the insets on each side whose flag is set. The insets are returned unconsumed.
 */
package app.ui

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import android.view.View
import android.view.ViewGroup

class MarginInsetsListener(
    private val applyLeft: Boolean,
    private val mLeftMargin: Int,
    private val applyTop: Boolean,
    private val mTopMargin: Int,
    private val applyRight: Boolean,
    private val mRightMargin: Int,
    private val applyBottom: Boolean,
    private val mBottomMargin: Int
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The inset type mask is fixed here rather than passed in.
        val typeInsets = insets.getInsets(143)
        // The view's layout params must be MarginLayoutParams; any other type makes this cast
        // throw ClassCastException.
        val mlp = v.layoutParams as ViewGroup.MarginLayoutParams

        // Each side starts from its stored base, so repeated dispatches never stack: base 16 with
        // a 24 top inset gives 40 every time.
        mlp.leftMargin = if (applyLeft) mLeftMargin + typeInsets.left else mLeftMargin
        mlp.topMargin = if (applyTop) mTopMargin + typeInsets.top else mTopMargin
        mlp.rightMargin = if (applyRight) mRightMargin + typeInsets.right else mRightMargin
        mlp.bottomMargin = if (applyBottom) mBottomMargin + typeInsets.bottom else mBottomMargin
        // Assigning the params back is what makes the view apply the changed margins.
        v.layoutParams = mlp

        return insets
    }
}
