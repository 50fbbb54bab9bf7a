/*
 * The secondary constructor passes null as root and moves every view one slot along, and the named
 * fields below only alias those slots: in an installed-apps binding, panel is the selection bar
 * and recyclerView the list. Each name holds meaning only for its own layout.
 */
package databinding

/**
 * Views of two layouts. The 13-view constructor binds the main content (root, banner container,
 * info panel, loading overlay, then the sections). The 12-view constructor binds the installed-apps
 * section into the same slots shifted by one: root FrameLayout, selection bar, four bar buttons,
 * empty state, list, progress row and three bar labels; its slot 1 stays null.
 */
class ContentBinding(
    @JvmField val root: Any?,
    @JvmField val topContainer: Any,
    @JvmField val infoPanel: Any,
    @JvmField val loadingPanel: Any,
    @JvmField val aboutSection: Any,
    @JvmField val listSection: Any,
    @JvmField val backupSection: Any,
    @JvmField val frameContainer: Any,
    @JvmField val donateSection: Any,
    @JvmField val homeSection: Any,
    @JvmField val introSection: Any,
    @JvmField val promoSection: Any,
    @JvmField val toolbar: Any
) {
    /**
     * Slot mapping: the four bar buttons land in loadingPanel through backupSection, and the three
     * labels in introSection, promoSection and toolbar.
     */
    constructor(
        root: Any, bar: Any, firstButton: Any, secondButton: Any, thirdButton: Any, fourthButton: Any,
        empty: Any, list: Any, progress: Any, firstLabel: Any, secondLabel: Any, thirdLabel: Any
    ) : this(
        null, root, bar, firstButton, secondButton, thirdButton, fourthButton, empty, list, progress,
        firstLabel, secondLabel, thirdLabel
    )

    // The top bar, typed for readers that do not cast.
    val searchBar: SearchBarBinding get() = toolbar as SearchBarBinding
    /**
     * These getters cast on every read and throw ClassCastException on an installed-apps binding,
     * whose toolbar and introSection hold bar labels instead.
     */
    val pagerHolder: IntroBinding get() = introSection as IntroBinding

    // Names of the slots in the installed-apps section (the 12-view constructor).
    @JvmField val container: Any = topContainer
    @JvmField val panel: Any = infoPanel
    @JvmField val emptyView: Any = frameContainer
    @JvmField val recyclerView: Any = donateSection
    @JvmField val progressView: Any = homeSection
    @JvmField val startView: Any = introSection
    @JvmField val middleView: Any = promoSection
    @JvmField val endView: Any = toolbar
}
