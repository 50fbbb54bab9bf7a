/*
 * Starts a slide animation for a usage card's indicator: the storage card for side 0 and the RAM
 * card for any other side. The animator comes from SlideAnimations, built from the card's track
 * width, the stored startX, the indicator's width and its current x. A SlideAnimatorListener with
 * the matching side is attached, so each frame moves the same indicator this runnable measured.
 * The activity state is checked when the runnable runs, not when it is created.
 */
package app.info;

import android.animation.ValueAnimator;

import databinding.ContentBinding;
import databinding.ContentLayoutBinding;
import util.SlideAnimations;
import databinding.UsageCardBinding;

import ru.quavilio.apkextractor.activity.MainActivity;

public final class AnimateSlideRunnable implements Runnable {
    public final int side;
    public final MainActivity activity;
    public final int startX;

    public AnimateSlideRunnable(MainActivity mainActivity, int startX, int side) {
        this.side = side;
        this.activity = mainActivity;
        this.startX = startX;
    }

    @Override
    public final void run() {
        // startX is passed as the second argument to slideAnimator, after the track width.
        int target = this.startX;
        MainActivity mainActivity = this.activity;
        switch (this.side) {
            case 0: {
                // Only the storage branch also requires a controller to exist; the RAM branch
                // checks only that the activity is not finishing.
                if (!mainActivity.isFinishing() && mainActivity.controller != null) {
                    ValueAnimator animator = SlideAnimations.slideAnimator(((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).storageCard).track.getWidth(), target, ((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).storageCard).indicator.getWidth(), ((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).storageCard).indicator.getX());
                    animator.addUpdateListener(new SlideAnimatorListener(mainActivity, 0));
                    animator.start();
                    return;
                }
                return;
            }
            default: {
                if (!mainActivity.isFinishing()) {
                    ValueAnimator animator = SlideAnimations.slideAnimator(((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).ramCard).track.getWidth(), target, ((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).ramCard).indicator.getWidth(), ((UsageCardBinding) ((ContentLayoutBinding) ((ContentBinding) mainActivity.binding.content).homeSection).ramCard).indicator.getX());
                    // Side 1 must match the RAM card measured above, because the listener sends
                    // every value other than 0 to the RAM indicator.
                    animator.addUpdateListener(new SlideAnimatorListener(mainActivity, 1));
                    animator.start();
                    return;
                }
                return;
            }
        }
    }
}
