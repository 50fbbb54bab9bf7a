/*
 * Reads the resource's dimensions, picks a power-of-two sample size, then decodes on the
 * background executor and posts the bitmap to the main Handler.
 */
package backgroundtask;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import executors.AppExecutors;

import ru.quavilio.apkextractor.App;

/** Decodes a drawable resource scaled down to about the asked size off the main thread. */
public final class BitmapLoadTask {
    private final AppExecutors loader;
    private final BitmapCallback callback;

    public BitmapLoadTask(AppExecutors loader, BitmapCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    /** Loads resId no smaller than width x height, and hands the bitmap to the callback on the main thread. */
    public void load(int resId, int width, int height) {
        Resources resources = App.instance.getResources();
        loader.background.executor.execute(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            int sampleSize = 1;
            // Doubles the sample size while halving again still leaves both sides at least the
            // asked size: a 1000x800 resource asked at 200x200 gives 2, then 4 (250x200), and
            // stops because 1000/8 is under 200.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
            // A failed decode returns null, and then the callback is never called.
            if (bitmap != null) {
                ((Handler) loader.mainHandler.target).post(() -> callback.onBitmapLoaded(bitmap));
            }
        });
    }
}
