package app.ui

import androidx.fragment.app.Fragment

/**
 * A pending change to a fragment's view: [finalState] is the state the view should end in,
 * numbered as [views.ViewBindings.stateOf] numbers them; [fragment] is the fragment whose view it is.
 */
class FragmentOperation(@JvmField val finalState: Int, @JvmField val fragment: Fragment)
