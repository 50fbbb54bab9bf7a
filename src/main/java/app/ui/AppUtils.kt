/*
 * Stateless helpers the screens share, each working only from its arguments, the system resources
 * or the application instance. Most fall into two groups. Intent helpers start another app and
 * turn a failure to start into a toast instead of an exception. View helpers size a dialog from
 * the visible window, or hook window-insets listeners on top of a view's starting margins or
 * padding. Smaller ones convert units, pick colours by percentage band, build archive paths and
 * copy files.
 */
package app.ui

import androidx.core.view.ViewCompat

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog


import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.R
import ru.quavilio.apkextractor.activity.MainActivity
import ru.quavilio.apkextractor.model.Archive

fun getFirstElement(list: ArrayList<*>): Any? {
    return if (Build.VERSION.SDK_INT >= 35) {
        // Both branches return element 0; on API 35 and up, Kotlin's first() throws
        // NoSuchElementException for an empty list instead.
        list.first()
    } else {
        // Throws IndexOutOfBoundsException on an empty list.
        list[0]
    }
}

/**
 * 0 maps to key 0, 1-32 to key 1, 33-65 to key 2, and 66 and above to key 3. Negatives fall into
 * key 1. A missing key yields -1; for example, 50 reads colors[2].
 */
fun pickColor(
    percent: Int,
    colors: Map<Int, Int>
): Int {
    // The branches are tried in order, so exactly 0 takes key 0 before the under-33 test.
    val color: Int? = when {
        percent == 0 -> {
            colors[0]
        }

        percent < 33 -> {
            colors[1]
        }

        percent < 66 -> {
            colors[2]
        }

        else -> {
            colors[3]
        }
    }
    return color ?: -1
}

fun getArchiveFile(context: Context, archive: Archive): File? {
    // Archives live in an archive folder inside the app's private files directory.
    val dir = File(context.filesDir, "archive")
    if (!dir.exists()) {
        // Returns null only when the directory is missing; the returned file may still not exist.
        return null
    }

    // The name is "<id>.apk"; for example, id 42 gives archive/42.apk.
    val path = String.format(Locale.ENGLISH, "%s%s", archive.id(), ".apk")
    return File(dir, path)
}

fun dpToPx(dp: Int): Int {
    // Uses the system display metrics and truncates: 3 dp at density 2.625 gives 7 px.
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

fun showCustomDialog(
    activity: MainActivity,
    view: LinearLayout
): AlertDialog {
    val builder = AlertDialog.Builder(activity).apply {
        setView(view)
    }

    val dialog = builder.create()
    dialog.show()

    val rect = Rect()
    val window = activity.window
    // The visible display frame leaves out system decorations around the window, so the width
    // follows the room the activity really has.
    window.decorView
        .getWindowVisibleDisplayFrame(rect)

    // The width is taken from the visible frame: 85% in portrait, 60% otherwise. A 1080 px
    // portrait frame gives 918.
    val widthScale = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 0.85f else 0.6f
    // For example, a 2340 px landscape frame gives 1404 px.
    val width = (rect.width() * widthScale).toInt()

    dialog.window?.run {
        // Transparent, so the window adds no background of its own around the supplied view.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Only the width is fixed; the height follows the content.
        setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        setGravity(Gravity.CENTER)
    }

    return dialog
}

/**
 * Does nothing, not even the toast, when the clipboard service isn't a ClipboardManager.
 */
fun copyToClipboard(context: Context, text: String) {
    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.let {
        it.setPrimaryClip(ClipData.newPlainText("text", text))
        Toast.makeText(context.applicationContext, R.string.message_copied, Toast.LENGTH_LONG)
            .show()
    }
}

/**
 * Overwrites outputFile. Only IOException becomes false; other exceptions propagate. Both channels
 * are closed even on failure.
 */
fun copyFile(inputFile: File, outputFile: File): Boolean {
    return try {
        // A missing or unreadable input also gives false, since FileNotFoundException is an
        // IOException.
        FileInputStream(inputFile).channel.use { source ->
            FileOutputStream(outputFile).channel.use { destination ->
                source.transferTo(0, source.size(), destination)
            }
        }
        // Reached only after both use blocks have closed their channels.
        true
    } catch (e: IOException) {
        false
    }
}

fun applyMarginInsets(view: View, applyLeft: Boolean, applyTop: Boolean, applyRight: Boolean, applyBottom: Boolean) {
    // The view must already have MarginLayoutParams. Its current margins become the fixed base for
    // every insets pass.
    val mlp = view.layoutParams as ViewGroup.MarginLayoutParams
    val listener = MarginInsetsListener(
        applyLeft, mlp.leftMargin,
        applyTop, mlp.topMargin,
        applyRight, mlp.rightMargin,
        applyBottom, mlp.bottomMargin
    )
    // A view holds one such listener, so this replaces any that was set before.
    ViewCompat.setOnApplyWindowInsetsListener(view, listener)
}

fun applyPaddingInsets(view: View, insetsType: Int, applyLeft: Boolean, applyTop: Boolean, applyRight: Boolean, applyBottom: Boolean) {
    // The current padding is captured now as the base the insets are added to.
    val listener = PaddingInsetsListener(
        insetsType,
        applyLeft, view.paddingLeft,
        applyTop, view.paddingTop,
        applyRight, view.paddingRight,
        applyBottom, view.paddingBottom
    )
    // As with margins, this replaces any listener the view already had.
    ViewCompat.setOnApplyWindowInsetsListener(view, listener)
}

/**
 * Read from the system resources rather than an activity's, so these values do not follow the
 * activity's own configuration.
 */
fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

/**
 * An input of 0 returns the other value, gcd(0, 0) is 0, and negative inputs can give a negative
 * result: gcd(4, -6) ends at -2.
 */
tailrec fun gcd(a: Int, b: Int): Int {
    // Tail-recursive, so it runs as a loop: gcd(12, 18) -> gcd(18, 12) -> gcd(12, 6) -> gcd(6, 0)
    // = 6.
    return if (b != 0) gcd(b, a % b) else a
}

fun shareApp(activity: Activity) {
    val url = "https://play.google.com/store/apps/details?id=com.example.app"
    // The text is the share string, with the store link on its own line after it.
    val shareText = activity.getString(R.string.share_text) + "\n$url"

    val intent = Intent()
    intent.action = Intent.ACTION_SEND
    // Both the androidx and the legacy support keys are set, so a reader of either finds the
    // caller.
    intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.packageName)
    intent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.packageName)

    intent.addFlags(
        @Suppress("DEPRECATION") Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
    )

    // walk the context wrappers to find the calling activity
    var context: Context = activity
    // If no Activity is found in the chain, the calling-activity extras are left out.
    while (context is ContextWrapper) {
        // activity is itself an Activity, so the first pass finds it and the loop stops there.
        if (context is Activity) {
            context.componentName.let {
                intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", it)
                intent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", it)
            }

            break
        }

        context = context.baseContext
    }

    // The cast picks the CharSequence overload, so EXTRA_TEXT is stored as a CharSequence rather
    // than a String.
    intent.putExtra(Intent.EXTRA_TEXT, shareText as CharSequence)
    intent.type = "text/plain"

    // getText keeps any styling in the title, which getString would drop.
    val chooserTitle: CharSequence = activity.getText(R.string.share_app)
    try {
        // Resets the intent to a plain text send, so no stream, clip data or read-URI grant
        // reaches the chosen app.
        intent.action = Intent.ACTION_SEND
        intent.removeExtra(Intent.EXTRA_STREAM)
        intent.clipData = null
        intent.flags = intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION.inv()
        // The chooser appears every time, even when one app is set as the default for plain-text
        // sends.
        activity.startActivity(Intent.createChooser(intent, chooserTitle))
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(App.instance.applicationContext, R.string.message_cant_shared, Toast.LENGTH_LONG).show()
    }
}

fun openStorePage(activity: Activity) {
    val url = "market://details?id=com.example.app"

    // The market scheme opens only in an app that handles it; without one, the check below takes
    // the toast path.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    // An unresolved intent and a failed start both end in the same toast.
    if (intent.resolveActivity(activity.packageManager) != null) {
        try {
            activity.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(App.instance.applicationContext, R.string.message_cant_open, Toast.LENGTH_LONG).show()
        }
    } else {
        Toast.makeText(App.instance.applicationContext, R.string.message_cant_open, Toast.LENGTH_LONG).show()
    }
}
