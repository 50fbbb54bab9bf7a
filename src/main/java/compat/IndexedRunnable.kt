/*
 * Index 0 sets interOpenInstalled and opens the installed list; any other index sets
 * interOpenSystem and opens the system list; kinds other than 2 do nothing.
 */
package compat

import app.main.MainScreenController

/**
 * Runs after the interstitial that opening an apps list waits for (kind 2, the only kind): the
 * list opens, and the list's flag is set so this session opens it again without an ad.
 */
class IndexedRunnable(private val index: Int, private val kind: Int, private val target: Any) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                val controller = target as MainScreenController
                if (index == 0) controller.interOpenInstalled = true else controller.interOpenSystem = true
                MainScreenController.setCurrentList(controller, index)
            }
        }
    }
}
