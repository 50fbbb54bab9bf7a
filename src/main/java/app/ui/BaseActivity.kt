package app.ui

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import androidx.lifecycle.E_2
import androidx.lifecycle.s_2
import androidx.lifecycle.u_2
import keyevent.KeyEventComponent
import util.ViewUtils

abstract class BaseActivity : Activity(), s_2, KeyEventComponent {
    val lifecycleRegistry = u_2(this)

    /**
     * Gives the key helper the framework's handling without re-entering the override below.
     */
    final override fun superDispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        return super.dispatchKeyEvent(keyEvent)
    }

    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        val root = window.decorView
        // A handler ahead of the view hierarchy may consume the event first; otherwise the helper
        // dispatches it.
        return if (ViewUtils.dispatchBeforeHierarchy(root, keyEvent)) true
        else ViewUtils.dispatchKeyEvent(this, root, this, keyEvent)
    }

    final override fun dispatchKeyShortcutEvent(keyEvent: KeyEvent): Boolean {
        val root = window.decorView
        // Shortcuts that are not consumed early go straight to the framework.
        return if (ViewUtils.dispatchBeforeHierarchy(root, keyEvent)) true
        else super.dispatchKeyShortcutEvent(keyEvent)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        E_2.b(this)
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // Runs before super so it happens before the state bundle is written.
        lifecycleRegistry.g()
        super.onSaveInstanceState(bundle)
    }
}
