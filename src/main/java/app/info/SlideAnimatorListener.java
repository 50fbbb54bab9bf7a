/*
 * On each animation frame, moves the storage card's indicator for side 0, or the RAM card's
 * indicator for any other side, to the animator's current value. AnimateSlideRunnable creates this
 * listener with the side of the card it animates.
 */
package app.info;

import android.animation.ValueAnimator;

import databinding.ContentBinding;
import databinding.ContentLayoutBinding;
import databinding.UsageCardBinding;

import ru.quavilio.apkextractor.activity.MainActivity;

public final class SlideAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int side;
    public final MainActivity activity;

    public SlideAnimatorListener(MainActivity mainActivity, int side) {
        this.side = side;
        this.activity = mainActivity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        MainActivity mainActivity = this.activity;
        // The animated value is unboxed straight as a Float, so the animator must produce floats;
        // it becomes the indicator's new x through setX.
        switch (this.side) {
            case 0: {
                mainActivity.getClass();
                ((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).storageCard).indicator.setX(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            }
            default: {
                mainActivity.getClass();
                ((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).ramCard).indicator.setX(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            }
        }
    }
}
