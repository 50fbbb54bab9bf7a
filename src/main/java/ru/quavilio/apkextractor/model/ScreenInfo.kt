/*
 * Measures the current window once, when built from an Activity, and stores its pixel size, dp
 * size, estimated physical size in inches, a reduced aspect ratio and a density bucket. Window
 * bounds come from WindowMetricsCalculator for this activity, while density and dpi come from the
 * system display metrics. The figures therefore describe the activity's window rather than the
 * whole panel when the two differ. The getters only format these stored values with localized
 * labels, and getFormattedText joins six of them into one newline-separated block.
 */
package ru.quavilio.apkextractor.model

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import androidx.window.layout.WindowMetricsCalculator
import app.ui.gcd
import ru.quavilio.apkextractor.R
import strings.StringUtils
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt

class ScreenInfo(activity: Activity) {
    private val heightPixels: Int
    private val widthPixels: Int
    private val heightInDp: Float
    private val widthInDp: Float
    private val diagonal: Double
    private val aspectRatio: String
    private val dimensionWidth: Double
    private val dimensionHeight: Double
    private val density: String

    init {
        val windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity)
        heightPixels = windowMetrics.bounds.height()
        widthPixels = windowMetrics.bounds.width()
        val displayMetrics = Resources.getSystem().displayMetrics
        // dp is pixels divided by density: for example, 1080 px at density 2.75 gives about 392.7
        // dp.
        heightInDp = heightPixels.toFloat() / displayMetrics.density
        widthInDp = widthPixels.toFloat() / displayMetrics.density
        // Each axis uses its own dpi, ydpi for height and xdpi for width. The diagonal below is
        // their Pythagorean sum: for example, 2.5 and 6 inches give 6.5.
        val heightInInches = (heightPixels / displayMetrics.ydpi).toDouble()
        val widthInInches = (widthPixels / displayMetrics.xdpi).toDouble()
        diagonal = Math.sqrt((widthInInches.pow(2) + heightInInches.pow(2)))
        // Both pixel counts are divided by this value to give the ratio terms stored in
        // aspectRatio.
        val gcd = gcd(heightPixels, widthPixels)
        val ratioHeight = heightPixels / gcd
        val ratioWidth = widthPixels / gcd
        // 20:9 gives 2.22. A square window gives 1 and "1:1".
        val ratio: Double
        // The larger term always goes first, so ratio is never below 1 and the string reads the
        // same in portrait and landscape.
        if (heightPixels > widthPixels) {
            ratio = ratioHeight.toDouble() / ratioWidth
            aspectRatio = "$ratioHeight:$ratioWidth"
        } else {
            ratio = ratioWidth.toDouble() / ratioHeight
            aspectRatio = "$ratioWidth:$ratioHeight"
        }
        // Splits the diagonal using the ratio rather than the per-axis inches. dimensionWidth is
        // always the shorter side and dimensionHeight the longer: for example, a diagonal of 6.5
        // with ratio 2.22 gives about 2.67 and 5.93.
        dimensionWidth = diagonal / sqrt(1 + ratio.toDouble().pow(2))
        dimensionHeight = ratio * dimensionWidth
        val densityDpi = displayMetrics.densityDpi
        // Thresholds are inclusive upper bounds, so 160 dpi is MDPI and 161 is HDPI, while 420 dpi
        // lands in XXHDPI.
        density = when {
            densityDpi <= 120 -> "LDPI"     // Низкая плотность (до 120dpi)
            densityDpi <= 160 -> "MDPI"     // Средняя плотность (до 160dpi)
            densityDpi <= 240 -> "HDPI"     // Высокая плотность (до 240dpi)
            densityDpi <= 320 -> "XHDPI"    // Сверхвысокая (до 320dpi)
            densityDpi <= 480 -> "XXHDPI"   // Супер-сверхвысокая (до 480dpi)
            else -> "XXXHDPI"               // Максимальная (выше 480dpi)
        }
    }

    fun getAspectRatio(context: Context): String {
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.screen_aspect_ratio), " - ", aspectRatio)
    }

    fun getDensityBucket(context: Context): String {
        Locale.getDefault()
        return StringUtils.joinLabel(context.getString(R.string.screen_density_bucket), " - ", density)
    }

    fun getDiagonal(context: Context): String {
        // %.2f follows the default locale, so the decimal separator may be a comma. The trailing
        // escaped quote is the inch mark.
        return String.format(Locale.getDefault(), "%s - %.2f\"", context.getString(R.string.screen_diagonal), diagonal)
    }

    fun getDpResolution(context: Context): String {
        // Height is printed first, and %.0f rounds each dp value to a whole number.
        return String.format(Locale.getDefault(), "%s - %.0fx%.0fdp", context.getString(R.string.screen_dp_resolution),
            heightInDp,
            widthInDp
        )
    }

    /**
     * Builds pixel resolution, dp resolution, physical dimensions, diagonal, aspect ratio and
     * density, in that order. Each uses the same format as its single getter, but the formats are
     * duplicated, so changing one here does not change the matching getter.
     */
    fun getFormattedText(context: Context): String {
        Locale.getDefault()
        val aspectRatio = StringUtils.joinLabel(context.getString(R.string.screen_aspect_ratio), " - ", this.aspectRatio)
        val pixelResolution = String.format(Locale.getDefault(), "%s - %dx%d", context.getString(R.string.screen_pixel_resolution),
            heightPixels,
            widthPixels
        )
        val dpResolution = String.format(Locale.getDefault(), "%s - %.0fx%.0fdp", context.getString(R.string.screen_dp_resolution),
            heightInDp,
            widthInDp
        )
        val diagonal = String.format(Locale.getDefault(), "%s - %.2f\"", context.getString(R.string.screen_diagonal), this.diagonal)
        val dimension = String.format(
            Locale.getDefault(),
            "%s - %.2fx%.2f",
            context.getString(R.string.screen_dimension),
            if(heightPixels > widthPixels) dimensionHeight else dimensionWidth,
            if(heightPixels > widthPixels) dimensionWidth else dimensionHeight
        )
        Locale.getDefault()
        val density = StringUtils.joinLabel(context.getString(R.string.screen_density_bucket), " - ", this.density)
        val builder = StringBuilder()
        builder.append(pixelResolution)
        builder.append("\n")
        builder.append(dpResolution)
        builder.append("\n")
        builder.append(dimension)
        StringUtils.appendLines(
            builder,
            "\n", diagonal,
            "\n", aspectRatio
        )
        return StringUtils.appendTo(builder, "\n", density)
    }

    fun getPixelResolution(context: Context): String {
        return String.format(Locale.getDefault(), "%s - %dx%d", context.getString(R.string.screen_pixel_resolution),
            heightPixels,
            widthPixels
        )
    }

    /**
     * dimensionWidth is always the shorter side, so the orientation check sets the order to match
     * the height-by-width pixel line: long side first in portrait, short side first in landscape.
     */
    fun getScreenDimensions(context: Context): String {
        return String.format(
            Locale.getDefault(),
            "%s - %.2fx%.2f",
            context.getString(R.string.screen_dimension),
            if(heightPixels > widthPixels) dimensionHeight else dimensionWidth,
            if(heightPixels > widthPixels) dimensionWidth else dimensionHeight
        )
    }
}
