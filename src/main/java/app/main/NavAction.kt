/*
 * Runs, once posted, the screen change that a deferred drawer item skipped, chosen by index on the
 * listener's controller. An index outside 0 to 4 does nothing. The controller is read through the
 * listener when the action runs, not when it is posted.
 */
package app.main

/**
 * A drawer action that AppSelectionListener posts for later when the controller defers the next
 * action. The index names the item: 0 apps, 1 archive, 2 splits, 3 installed, 4 recommended. Each
 * runs what the listener runs for that item when nothing is deferred; the search reset and the
 * connection check have already happened before the action was posted.
 */
class NavAction(val listener: AppSelectionListener, val index: Int) : Runnable {

    override fun run() {
        val mainScreenController = listener.controller
        when (index) {
            0 -> mainScreenController.showDeviceInfo()
            1 -> MainScreenController.setCurrentList(mainScreenController, 0)
            2 -> MainScreenController.setCurrentList(mainScreenController, 1)
            3 -> mainScreenController.showAbout()
            4 -> mainScreenController.showRecommendedApps()
        }
    }
}
