/*
 * A frame holding one message text view, which shows short messages and schedules its own hide.
 * showMessage on a GONE panel sets the text, starts the show animation from INVISIBLE and posts
 * hideRunnable on the main thread after 3000 ms. On a panel already showing, it only replaces the
 * text. startHide plays the hide animation, while hide makes the panel GONE at once, clears the
 * text and cancels the pending callback.
 */
package ru.quavilio.apkextractor.widget

import ui.HideRunnable
import ui.PanelAnimationListener

import androidx.viewbinding.ViewBindings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView

class InfoPanel(ctx: Context, attrs: AttributeSet?) : FrameLayout(ctx, attrs, -1) {

    private val binding: InfoPanelBinding
    private val showAnimation: Animation
    private val hideAnimation: Animation
    private val handler: Handler
    private val hideRunnable: HideRunnable

    init {
        // Inflated unattached and then added, so the inflated root becomes the panel's only child.
        val view = LayoutInflater.from(ctx).inflate(2131492931, this, false)
        addView(view)
        val textView = ViewBindings.findChildViewById<AppCompatTextView>(view, 2131297019)
        // A layout without the expected text view fails here at construction, with the missing
        // resource named in the message.
        if (textView == null) {
            val resourceName = view.resources.getResourceName(2131297019)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        binding = InfoPanelBinding(view as FrameLayout, 6, textView)

        showAnimation = AnimationUtils.loadAnimation(ctx, 2130772015)
        showAnimation.duration = 220
        showAnimation.setAnimationListener(PanelAnimationListener(this, 1))

        hideAnimation = AnimationUtils.loadAnimation(ctx, 2130771997)
        hideAnimation.duration = 220
        hideAnimation.setAnimationListener(PanelAnimationListener(this, 0))

        // Uses the main looper, so the delayed hideRunnable runs on the UI thread.
        handler = Handler(Looper.getMainLooper())
        hideRunnable = HideRunnable(0, this)
    }

    private fun setText(text: String) {
        (binding.messageText as AppCompatTextView).setText(text)
    }

    private fun setText(@StringRes textId: Int) {
        (binding.messageText as AppCompatTextView).setText(textId)
    }

    /** Starts the hide animation; its end hides the panel. */
    fun startHide() {
        clearAnimation()
        startAnimation(hideAnimation)
    }

    fun hide() {
        visibility = GONE
        setText("")
        // Cancels any hideRunnable that showMessage posted, so it does not run after this call.
        handler.removeCallbacks(hideRunnable)
    }

    fun showMessage(@StringRes textId: Int) {
        // Only a GONE panel is animated in and gets a fresh 3000 ms timer. A panel already VISIBLE
        // or INVISIBLE just swaps its text, and the pending callback keeps its original time.
        if (visibility != VISIBLE && visibility != INVISIBLE) {
            setText("")
            handler.removeCallbacks(hideRunnable)
            setText(textId)

            if (visibility != VISIBLE && visibility != INVISIBLE) {
                clearAnimation()
                // The panel is INVISIBLE rather than VISIBLE while the show animation starts,
                // which also sends any further showMessage calls to the text-only branch.
                visibility = INVISIBLE
                startAnimation(showAnimation)
            }

            handler.removeCallbacks(hideRunnable)
            handler.postDelayed(hideRunnable, 3000)
        } else {
            setText(textId)
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
