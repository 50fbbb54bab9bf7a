package ads

import app.media.TaggedDelegate
import android.os.Handler
import android.os.Looper
import ru.quavilio.apkextractor.activity.MainActivity
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base class for ad loading. Holds shared references, state flags,
 * and delayed-load runnables.
 */
abstract class AdLoader(activity: MainActivity, delegate: TaggedDelegate?) {

    /**
     * Until this is true, load requests only set the matching pending flag instead of loading.
     */
    var sdkReady: Boolean = false
    /**
     * Lets start() run only on its first call.
     */
    val initStarted: AtomicBoolean = AtomicBoolean(false)
    var host: TaggedDelegate? = delegate

    var bannerLoading: Boolean = false
    var bannerPending: Boolean = false

    var interstitialLoading: Boolean = false
    var interstitialPending: Boolean = false

    var nativeLoading: Boolean = false
    var nativePending: Boolean = false

    /**
     * The activity may be collected, so callers must handle get() returning null.
     */
    val activityRef: WeakReference<MainActivity> = WeakReference(activity)
    /**
     * Retry tasks run on the main thread.
     */
    val handler: Handler = Handler(Looper.getMainLooper())

    val bannerRetry = AdLoadTask(this, 0)
    val interstitialRetry = AdLoadTask(this, 1)
    val nativeRetry = AdLoadTask(this, 2)
    val initRetry = AdLoadTask(this, 3)

    abstract fun start()

    /** The init retry: unlike start(), it runs even though an earlier start() has begun. */
    fun load() {
        initStarted.set(false)
        start()
    }
}
