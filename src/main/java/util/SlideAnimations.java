/*
 * Returns an animator that is neither started nor listened to; nothing moves until a caller starts
 * it and applies its float values.
 */
package util;

import android.animation.ValueAnimator;

/**
 * Static helpers. slideAnimator moves a card's value bubble along its progress track.
 */
public final class SlideAnimations {

    private SlideAnimations() {
    }

    /**
     * Animates an x position from currentX to where the bubble centres on percent of the track,
     * kept inside the track: 50 % of a 1000 px track with a 200 px bubble gives x 400. The animated
     * value is a Float.
     */
    public static ValueAnimator slideAnimator(int trackWidth, int percent, int indicatorWidth, float currentX) {
        // Percent is clamped to 0-100 before the float division. With the example's sizes, 0 %
        // gives -100, which the next line lifts to 0.
        float target = trackWidth * Math.max(0, Math.min(100, percent)) / 100f - indicatorWidth / 2f;
        // 100 % of 1000 px with a 200 px bubble gives 900, cut to 800; a bubble wider than the
        // track stays at 0.
        target = Math.max(0f, Math.min(target, trackWidth - indicatorWidth));
        ValueAnimator animator = ValueAnimator.ofFloat(currentX, target);
        animator.setDuration(500L);
        return animator;
    }
}
