package ru.quavilio.apkextractor.activity

import androidx.activity.OnBackPressedCallback
import ru.quavilio.apkextractor.activity.MainActivity

/** The app's back handler (not a Fragment class): hands every back press to the screen controller. */
class BackPressHandler(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.controller.onBackPressed()
    }
}
