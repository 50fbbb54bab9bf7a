/*
 * Accumulates the largest width, height and aspect ratio seen across updates. Each field only
 * grows from its initial zero, so a smaller or negative later value never lowers it.
 */
package app.layout;

public final class SizeTracker {
    public float aspectRatio;
    public int maxHeight;
    public int maxWidth;
    public int mode;

    // Bits in defaults replace the width (1), height (2) and ratio (4) with zero.
    public static void updateSize(SizeTracker sizeTracker, int width, int height, float ratio, int defaults) {
        float value;
        if ((defaults & 4) != 0) {
            value = 0.0f;
        } else {
            value = ratio;
        }
        if ((defaults & 1) != 0) {
            width = 0;
        }
        if ((defaults & 2) != 0) {
            height = 0;
        }
        sizeTracker.updateMax(value, width, height);
    }

    /**
     * With maxima of 100x50 and ratio 1.5, updateMax(2.0f, 80, 60) leaves 100x60 and ratio 2.0.
     */
    public final void updateMax(float ratio, int width, int height) {
        this.maxWidth = Math.max(this.maxWidth, width);
        this.maxHeight = Math.max(this.maxHeight, height);
        this.aspectRatio = Math.max(this.aspectRatio, ratio);
    }

    /**
     * Stays false until some positive ratio has been recorded; ratios zeroed through bit 4 never
     * change it.
     */
    public final boolean hasAspectRatio() {
        return this.aspectRatio > 0.0f;
    }
}
