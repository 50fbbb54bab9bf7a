package ru.quavilio.apkextractor.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import databinding.DrawerBinding
import com.yandex.mobile.ads.nativeads.template.NativeBannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.quavilio.apkextractor.R

/** The recommended apps screen (2): a card per listed app that is not installed, and the native ad slot. */
@RunWith(RobolectricTestRunner::class)
class RecommendedAppsTest {

    /**
     * The six packages the screen is expected to offer, in card order; the tests subtract the
     * installed ones, so installing one leaves five cards.
     */
    private val listed = listOf(
        "ru.quavilio.avatarmaker", "ru.quavilio.hag_mcbox", "ru.quavilio.basicpdfviewerreader",
        "ru.quavilio.simplepdfreader",
        "ru.quavilio.ebook_reader_fb2_epub_rtf_html_mobi_txt_doc_pdf_djvu_cbr_cbz_xps_awz3",
        "ru.quavilio.djvureaderdocviewer"
    )

    /**
     * Runs the tasks queued on the main looper so posted UI work is done before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Unlike installApp, this writes no file: sourceDir only names a path, and every package gets
     * the same label.
     */
    private fun install(packageName: String) {
        val info = ApplicationInfo()
        info.packageName = packageName
        info.nonLocalizedLabel = "Installed"
        info.sourceDir = "/data/app/$packageName.apk"
        info.publicSourceDir = info.sourceDir
        val packageInfo = PackageInfo()
        packageInfo.packageName = packageName
        packageInfo.versionName = "1"
        packageInfo.applicationInfo = info
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(packageInfo)
    }

    /** A later launch with ads on (the screen's native ad slot is filled). */
    private fun start(): MainActivity = Launch.start(adsRemoved = false).get()

    /** The drawer's "More > Recommended apps" item. */
    private fun openRecommended(activity: MainActivity) {
        // Opening the screen again after installs rebuilds the cards, which
        // anAppInstalledLaterLosesItsCard relies on.
        activity.binding.navigationView.menu.performIdentifierAction(R.id.action_recommended, 0)
        idle()
    }

    /**
     * The promo section binding holds the scroll view, the card list and the native ad container.
     */
    private fun section(activity: MainActivity) = activity.binding.content.promoSection as DrawerBinding

    @Test
    fun cardsForTheAppsNotInstalledOpenTheirStorePages() {
        install("ru.quavilio.hag_mcbox")
        val activity = start()
        openRecommended(activity)
        assertEquals(2, activity.controller.currentScreen)
        assertEquals(View.VISIBLE, (section(activity).scrollView as View).visibility)

        val cards = section(activity).list as ViewGroup
        // Six listed minus hag_mcbox installed gives five cards.
        assertEquals(5, cards.childCount)
        val opened = ArrayList<String>()
        for (i in 0 until cards.childCount) {
            val card = cards.getChildAt(i)
            val image = card.findViewById<ImageView>(R.id.recommended_image)
            // Each card's image is expected to be a bitmap drawable.
            assertTrue(image.drawable is BitmapDrawable)
            card.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            // Masking with the constant and comparing to the constant checks that every flag bit
            // in it is set; other bits may be set as well.
            assertEquals(1208483840, intent.flags and 1208483840)
            val url = intent.data.toString()
            // The URL must start with the details prefix and end with the referrer query, and
            // stripping both leaves the package id.
            assertTrue(url, url.startsWith("market://details?id=") && url.endsWith("&referrer=utm_source%3Dsam"))
            opened.add(url.removePrefix("market://details?id=").removeSuffix("&referrer=utm_source%3Dsam"))
        }
        // The opened ids are compared as a list, so both their order and their count must match
        // the listed packages minus the installed one.
        assertEquals(listed - "ru.quavilio.hag_mcbox", opened)
    }

    @Test
    fun anAppInstalledLaterLosesItsCard() {
        val activity = start()
        openRecommended(activity)
        // With nothing installed, all six listed apps have cards.
        assertEquals(6, (section(activity).list as ViewGroup).childCount)

        install("ru.quavilio.avatarmaker")
        install("ru.quavilio.djvureaderdocviewer")
        openRecommended(activity)
        // Two installed after launch leave 6 - 2 = 4 cards on reopening.
        assertEquals(4, (section(activity).list as ViewGroup).childCount)
    }

    @Test
    fun nativeAdSlotHoldsTheAd() {
        val activity = start()
        openRecommended(activity)

        val slot = section(activity).nativeAdContainer as ViewGroup
        assertEquals(View.VISIBLE, slot.visibility)
        assertEquals(1, slot.childCount)
        val ad = slot.getChildAt(0) as NativeBannerView
        // The banner view's first child is a TextView reading "Ad".
        assertEquals("Ad", ((ad.getChildAt(0)) as TextView).text.toString())
    }

    @Test
    fun offlineTheScreenDoesNotOpen() {
        val activity = start()
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)

        openRecommended(activity)

        // The screen stays at 3, and the toast is compared with the literal English text rather
        // than a string resource.
        assertEquals(3, activity.controller.currentScreen)
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
    }
}
