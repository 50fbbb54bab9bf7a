package databinding

/**
 * Views of three layouts bound into the same nine slots: the archives section (root, selection
 * bar, empty state, progress row, two bar buttons, list, two bar labels), the sensor card (root,
 * icon, seven sensor texts) and the device-info section (root, apps header, chart card, storage
 * container, device card, top and bottom storage cards, screen card, sensor card).
 */
class ContentLayoutBinding(
    @JvmField val root: Any,
    @JvmField val header: Any,
    @JvmField val manager: Any,
    @JvmField val container: Any,
    @JvmField val actionView: Any,
    @JvmField val topItem: Any,
    @JvmField val bottomItem: Any,
    @JvmField val appCard: Any,
    @JvmField val attached: Any
) {
    // Names other files use for the same slots.
    @JvmField val panel: Any = header
    @JvmField val archiveCard: Any = manager
    @JvmField val content: Any = container
    @JvmField val gyroscopeText: Any = actionView
    @JvmField val archiveDetails: Any = actionView
    @JvmField val deviceCard: Any = actionView
    @JvmField val lightText: Any = topItem
    @JvmField val progress: Any = topItem
    @JvmField val memoryCard: Any = topItem
    @JvmField val listView: Any = bottomItem
    @JvmField val secondaryProgress: Any = bottomItem
    @JvmField val pressureText: Any = appCard
    @JvmField val screenCard: Any = appCard
    @JvmField val startView: Any = appCard
    @JvmField val details: Any = attached
    @JvmField val nested: Any = attached
    @JvmField val endView: Any = attached
}
