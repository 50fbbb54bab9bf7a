/*
 * Several fields alias the same slot under each layout's name, copied at construction: deviceCard
 * and gyroscopeText are both actionView, so a name holds meaning only for the layout that was
 * bound.
 */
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
    // Names of the slots in each layout.
    @JvmField val panel: Any = header
    /**
     * In an archives binding, header is the selection bar, actionView and topItem the bar buttons,
     * bottomItem the list, and appCard and attached the labels, so startView and endView are those
     * labels.
     */
    @JvmField val chartCard: Any = manager
    @JvmField val gyroscopeText: Any = actionView
    @JvmField val deviceCard: Any = actionView
    @JvmField val lightText: Any = topItem
    @JvmField val storageCard: Any = topItem
    @JvmField val listView: Any = bottomItem
    @JvmField val ramCard: Any = bottomItem
    @JvmField val pressureText: Any = appCard
    @JvmField val screenCard: Any = appCard
    @JvmField val startView: Any = appCard
    @JvmField val sensorCard: Any = attached
    @JvmField val temperatureText: Any = attached
    @JvmField val endView: Any = attached
}
