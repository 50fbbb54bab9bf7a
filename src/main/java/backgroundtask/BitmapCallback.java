/*
 * Receives a bitmap once loading of it has completed.
 */
package backgroundtask;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
