package app.ui

import androidx.fragment.app.Fragment

/**
 * A pending change to a fragment's view: [a] is the state the view should end in, numbered as
 * [views.ViewBindings.stateOf] numbers them; [c] is the fragment whose view it is.
 */
class FragmentOperation(@JvmField val a: Int, @JvmField val c: Fragment)
