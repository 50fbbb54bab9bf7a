/*
 * Contract for a view that accepts an aspect ratio as a float.
 */
package app.layout;

public interface AspectRatioView {
    void setAspectRatio(float aspectRatio);
}
