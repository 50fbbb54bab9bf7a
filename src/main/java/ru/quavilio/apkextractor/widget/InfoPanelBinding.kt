package ru.quavilio.apkextractor.widget

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView

/** The info panel's content view: root, and messageText. kind is 6, the only kind built. */
class InfoPanelBinding(
    @JvmField val root: FrameLayout,
    @JvmField val kind: Int,
    @JvmField val messageText: AppCompatTextView
)
