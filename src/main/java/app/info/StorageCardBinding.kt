package app.info

import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.progressindicator.LinearProgressIndicator

/**
 * Views of one storage-volume card (layout 2131492935) that StorageInfoUpdater adds to the
 * device-info screen, in the order it binds them.
 */
class StorageCardBinding(
    @JvmField val root: MaterialCardView,
    @JvmField val icon: ImageView,
    @JvmField val background: ShapeableImageView,
    @JvmField val progressIndicator: LinearProgressIndicator,
    @JvmField val statusText: TextView,
    @JvmField val removableText: TextView,
    @JvmField val sizeText: TextView,
    @JvmField val titleText: TextView,
    @JvmField val pathText: TextView,
    @JvmField val totalText: TextView,
    @JvmField val usedText: TextView
)
