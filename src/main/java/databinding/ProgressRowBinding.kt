package databinding

import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A progress row of a list section (root only), or, built empty, the holder of a recommended-app
 * card's image that a bitmap load fills in later.
 */
class ProgressRowBinding {
    @JvmField val root: LinearLayout?
    @JvmField var imageView: ImageView? = null

    constructor(root: LinearLayout) {
        this.root = root
    }

    constructor() {
        root = null
    }
}
