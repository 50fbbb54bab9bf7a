/*
 * Receives a loaded app icon, and a signal when loading has finished.
 */
package backgroundtask;

import android.graphics.drawable.Drawable;

public interface IconCallback {
    void onFinished();

    void onIconLoaded(Drawable drawable);
}
