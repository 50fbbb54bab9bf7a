package databinding

import android.widget.LinearLayout

/** The progress row of a list section, shown while the list loads or filters. */
class ProgressRowBinding(@JvmField val root: LinearLayout)
