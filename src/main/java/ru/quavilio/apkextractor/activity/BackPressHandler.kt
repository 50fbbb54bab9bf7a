/*
 * Created enabled (true), so once it is registered it takes every back press away from the default
 * handling.
 */
package ru.quavilio.apkextractor.activity

import androidx.activity.OnBackPressedCallback

/** The app's back handler: hands every back press to the screen controller. */
class BackPressHandler(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.controller.onBackPressed()
    }
}
