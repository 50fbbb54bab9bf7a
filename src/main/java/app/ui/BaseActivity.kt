/*
 * Plain Activity that owns a LifecycleRegistry and routes key events through androidx's
 * KeyEventDispatcher, so unhandled-key listeners get a turn before the normal view hierarchy.
 */
package app.ui

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import androidx.core.view.KeyEventDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment

abstract class BaseActivity : Activity(), LifecycleOwner, KeyEventDispatcher.Component {
    val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Gives KeyEventDispatcher the platform Activity dispatch. Calling super here, rather than the
     * overridden dispatchKeyEvent, keeps the dispatcher from recursing into itself.
     */
    final override fun superDispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        return super.dispatchKeyEvent(keyEvent)
    }

    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        val root = window.decorView
        return if (KeyEventDispatcher.dispatchBeforeHierarchy(root, keyEvent)) true
        else KeyEventDispatcher.dispatchKeyEvent(this, root, this, keyEvent)
    }

    final override fun dispatchKeyShortcutEvent(keyEvent: KeyEvent): Boolean {
        val root = window.decorView
        return if (KeyEventDispatcher.dispatchBeforeHierarchy(root, keyEvent)) true
        else super.dispatchKeyShortcutEvent(keyEvent)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        ReportFragment.injectIfNeededIn(this)
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // Moves the lifecycle to CREATED before state is saved, so observers no longer treat the
        // activity as started from this point on.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        super.onSaveInstanceState(bundle)
    }
}
