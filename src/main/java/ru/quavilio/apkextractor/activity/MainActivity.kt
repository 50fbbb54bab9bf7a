/*
 * Builds the app's main screen: a drawer layout whose content area holds several sections, plus a
 * navigation drawer. onCreate inflates the layout, finds each view by id, groups the views into
 * binding objects and stores the result in binding. It then attaches shared listener classes, each
 * given a small index telling it which action to run, and starts bitmap loads whose results come
 * back through MainActivityCallback. After setContentView it hands control to
 * MainScreenController. The controller keeps the screen state, background tasks, billing helper
 * and ad objects, and calls back into this class's setters. Every lifecycle override first checks
 * that the controller's activity link is set. onDestroy clears that link at the end, so later
 * lifecycle calls leave the controller alone.
 */
package ru.quavilio.apkextractor.activity

import callbacks.ImageCallback
import listeners.SearchTextWatcher
import listeners.IntroPageCallback
import databinding.ScreenCardBinding
import databinding.ContentLayoutBinding
import adflow.AdDelayedLoader
import databinding.LoadingOverlayBinding
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.NinePatchDrawable
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import databinding.AppsHeaderBinding
import databinding.IntroBinding
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import databinding.ProgressRowBinding
import databinding.RecommendedCardBinding
import databinding.ContentBinding
import databinding.DrawerBinding
import backgroundtask.BitmapLoadTask
import databinding.EmptyStateBinding
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.lang.ref.WeakReference
import app.info.AnimateSlideRunnable
import app.info.InsetsListener
import app.info.MainActivityCallback
import app.info.MainMenuClickListener
import app.info.MainNavigationListener
import app.info.MultiActionListener
import app.info.SearchActionListener
import app.info.StorageInfoUpdater
import app.info.SoftKeyboardFocusListener
import ads.AdManager
import ru.quavilio.apkextractor.App
import ru.quavilio.apkextractor.widget.GraphView
import ru.quavilio.apkextractor.widget.InfoPanel
import ru.quavilio.apkextractor.widget.PieView
import billing.ProductLists
import databinding.InfoCardBinding
import databinding.DonateBinding
import databinding.UsageCardBinding
import databinding.SearchBarBinding
import ads.AdHost
import settings.AppSettings
import app.main.AdPresenter
import app.main.MainScreenController
import util.SensorReader
/**
 * Acts as AdHost, so the ad code can place banner, native-ad and storage-item views through the
 * three add methods below without knowing the layout. The class is open, but onCreate and the
 * other lifecycle overrides are final, so subclasses can add members but cannot change the setup
 * order.
 */
open class MainActivity : AppCompatActivity(), AdHost {

    /**
     * Assigned only near the end of the binding code in onCreate. Any setter here that runs before
     * then throws UninitializedPropertyAccessException, because every one of them reads binding.
     */
    lateinit var binding: DrawerBinding
    /**
     * Created once the content view is set. onPause, onResume, onSaveInstanceState and onDestroy
     * read it directly and then check its activity field before doing any work.
     */
    lateinit var controller: MainScreenController
    /**
     * Registered as a property initializer, so registration happens while the activity is being
     * constructed, which is before it is started, as the activity-result API requires. The tree
     * Uri picked by the user (or null on cancel) goes to MainActivityCallback with index 0.
     */
    val activityResultLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree(), MainActivityCallback(this, 0))
    /**
     * Created with the activity, but it only takes effect once onCreate adds it to
     * onBackPressedDispatcher.
     */
    val onBackPressedCallback = BackPressHandler(this)

    /**
     * Writes the toolbar title. A null text leaves the TextView empty.
     */
    fun setHeaderText(text: String?) {
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).titleText.setText(text)
    }

    // Pads the main views by the window insets and forwards the navigation header paddings
    fun applyWindowInsets() {
        // Each view gets its own ViewUtils call with its own pattern of four flags. Changing one
        // line changes only that view's padding. This reads binding, so it must run after onCreate
        // has assigned it.
        ViewUtils.applyInsets(((binding.main as ContentBinding).searchBar as SearchBarBinding).root, 129, true, true, true, false)
        ViewUtils.applyInsets((binding.main as ContentBinding).topContainer as LinearLayout, 138, true, false, true, true)
        ViewUtils.applyInsets((binding.main as ContentBinding).frameContainer as FrameLayout, 143, true, false, true, false)
        ViewUtils.applyInsets(((binding.main as ContentBinding).loadingPanel as LoadingOverlayBinding).root as LinearLayout, 143, true, true, true, true)
        ViewUtils.applyInsets(((binding.main as ContentBinding).donateSection as DonateBinding).root, 143, true, false, true, false)
        // The info panel and the intro close button and indicator use applySystemBarInsets, which
        // takes only the flags and no number, unlike the applyInsets calls around them.
        ViewUtils.applySystemBarInsets((binding.main as ContentBinding).infoPanel as InfoPanel, true, false, true, true)
        ViewUtils.applyInsets(((binding.main as ContentBinding).introSection as IntroBinding).pager as ViewPager2, 143, false, true, false, true)
        ViewUtils.applySystemBarInsets(((binding.main as ContentBinding).introSection as IntroBinding).closeButton as ImageView, false, true, false, false)
        ViewUtils.applySystemBarInsets(((binding.main as ContentBinding).introSection as IntroBinding).indicator as LinearLayout, false, false, false, true)
        // The drawer header paddings and the NavigationView's inset and padding values are read
        // here, before the listener is installed. InsetsListener is therefore handed the values
        // they had when onCreate called this method, not values already changed by insets.
        val headerView = (binding.side as NavigationView).getHeaderView(0)
        val subheaderInsetStart = (binding.side as NavigationView).subheaderInsetStart
        val itemHorizontalPadding = (binding.side as NavigationView).itemHorizontalPadding
        val dividerInsetStart = (binding.side as NavigationView).dividerInsetStart
        val paddingLeft = headerView.paddingLeft
        val paddingTop = headerView.paddingTop
        val paddingRight = headerView.paddingRight
        val paddingBottom = headerView.paddingBottom
        val navigationView = binding.side as NavigationView
        val insetsListener = InsetsListener(
            this, subheaderInsetStart, itemHorizontalPadding, dividerInsetStart, paddingLeft,
            paddingTop, paddingRight, paddingBottom
        )
        // Because this is installed on the NavigationView itself, the drawer's own insets pass
        // through InsetsListener along with the captured starting values.
        ViewCompat.setOnApplyWindowInsetsListener(navigationView, insetsListener)
    }

    /**
     * A null drawable is ignored and the card keeps its current background. A non-null one goes
     * through setTopCardUCN, which also resets the padding.
     */
    fun setTopCardBackground(s: NinePatchDrawable?) { if (s != null) setTopCardUCN(s) }

    /**
     * Counterpart of hideLoadingPanel. Only visibility changes, so the overlay keeps whatever
     * content it last had.
     */
    fun showLoadingPanel() {
        (((binding.main as ContentBinding).loadingPanel as LoadingOverlayBinding).root as LinearLayout).visibility = View.VISIBLE
    }

    /**
     * Looks up eight fixed keys in the map. A key that is missing yields null, and that price
     * label is cleared. For example, a map holding only "donate_3_dollars" fills price3Text and
     * leaves the other seven labels blank.
     */
    fun setDonateLabels(ids: HashMap<String, String>) {
        ((binding.main as ContentBinding).donateSection as DonateBinding).price1_5Text.setText(ids["donate_1_5_dollar"])
        ((binding.main as ContentBinding).donateSection as DonateBinding).price3Text.setText(ids["donate_3_dollars"])
        ((binding.main as ContentBinding).donateSection as DonateBinding).price5Text.setText(ids["donate_5_dollars"])
        ((binding.main as ContentBinding).donateSection as DonateBinding).price10Text.setText(ids["donate_10_dollars"])
        ((binding.main as ContentBinding).donateSection as DonateBinding).price15Text.setText(ids["donate_15_dollars"])
        ((binding.main as ContentBinding).donateSection as DonateBinding).price30Text.setText(ids["donate_30_dollars"])
        ((binding.main as ContentBinding).donateSection as DonateBinding).price50Text.setText(ids["donate_50_dollars"])
        ((binding.main as ContentBinding).donateSection as DonateBinding).price100Text.setText(ids["donate_100_dollars"])
    }

    /**
     * Sets the progress (animated only when animated is true) and the three texts. It then posts
     * AnimateSlideRunnable with card index 0 to the indicator's message queue, so that step runs
     * on the UI thread after the current work, once the new values are in place.
     */
    fun bindTopCard(
        percent: Int,
        free: String?,
        usage: String?,
        total: String?,
        animated: Boolean
    ) {
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).progressIndicator.setProgressCompat(percent, animated)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).usageText.setText(usage)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).freeText.setText(free)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).totalText.setText(total)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).progressIndicator.post(AnimateSlideRunnable(this, percent, 0))
    }

    /**
     * Replaces totalText's background with the nine-patch and sets 12 dp top and bottom padding.
     * Left and right padding are forced to 0, overriding any padding the nine-patch would bring.
     */
    fun setTopCardUCN(s: NinePatchDrawable) {
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).totalText.background = s
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).totalText.setPadding(0, ViewUtils.dpToPx(12), 0, ViewUtils.dpToPx(12))
    }

    /**
     * One color drives three places: the indicator, the small color swatch, and a tint over
     * totalText's background. That background is the nine-patch from setTopCardUCN, if one was
     * set.
     */
    fun setTopCardColor(color: Int) {
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).progressIndicator.setIndicatorColor(color)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).colorView.setBackgroundColor(color)
        // valueOf builds a single-color list, so the tint is the same for pressed, focused and
        // every other state.
        val colorStateList = ColorStateList.valueOf(color)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).topItem as UsageCardBinding).totalText.backgroundTintList = colorStateList
    }

    /**
     * Maps the (item, list) pair onto drawer menu positions, not ids, so reordering the menu
     * resource shifts which rows are checked. Each row gets true or false, so stale checks are
     * cleared. For example, item 0 with list 1 checks position 2 and unchecks positions 0, 1, 5, 6
     * and sub-item 2. Positions 3 and 4 are never touched.
     */
    fun updateNavigationChecked(item: Int, list: Int) {
        val menu = (binding.side as NavigationView).menu
        menu.getItem(0).isChecked = item == 3
        menu.getItem(1).isChecked = item == 0 && list == 0
        menu.getItem(2).isChecked = item == 0 && list == 1
        menu.getItem(5).isChecked = item == 4
        menu.getItem(6).isChecked = item == 1
        // If position 7 has no submenu, this is null and only the top-level rows are updated.
        val subMenu = menu.getItem(7).subMenu
        if (subMenu != null) {
            subMenu.getItem(2).isChecked = item == 2
        }
    }

    /**
     * Mirror of bindTopCard for the second card. It posts AnimateSlideRunnable with index 1, so
     * the runnable can tell the two cards apart.
     */
    fun bindBottomCard(
        percent: Int,
        free: String?,
        usage: String?,
        total: String?,
        animated: Boolean
    ) {
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).progressIndicator.setProgressCompat(percent, animated)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).usageText.setText(usage)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).freeText.setText(free)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).totalText.setText(total)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).progressIndicator.post(AnimateSlideRunnable(this, percent, 1))
    }

    /**
     * Mirror of setTopCardUCN for the second card: nine-patch background, 12 dp vertical padding,
     * zero horizontal padding.
     */
    fun setBottomCardUCN(s: NinePatchDrawable) {
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).totalText.background = s
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).totalText.setPadding(0, ViewUtils.dpToPx(12), 0, ViewUtils.dpToPx(12))
    }

    /**
     * Mirror of setTopCardColor for the second card. The tint lands on whatever background
     * setBottomCardUCN left on totalText.
     */
    fun setBottomCardColor(color: Int) {
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).progressIndicator.setIndicatorColor(color)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).colorView.setBackgroundColor(color)
        val colorStateList = ColorStateList.valueOf(color)
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).bottomItem as UsageCardBinding).totalText.backgroundTintList = colorStateList
    }

    /**
     * The cast assumes the frame's parent gives it margin-capable layout params. Assigning the
     * params back, rather than only changing topMargin, makes the view request a new layout so the
     * margin takes effect.
     */
    fun setFrameTopMargin(topMargin: Int) {
        val layoutParams = ((binding.main as ContentBinding).frameContainer as FrameLayout).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin
        ((binding.main as ContentBinding).frameContainer as FrameLayout).layoutParams = layoutParams
    }

    /**
     * Appends the banner after any children the top container already holds. The insets applied to
     * that container in applyWindowInsets therefore also pad the banner.
     */
    override fun addBanner(view: View) {
        ((binding.main as ContentBinding).topContainer as LinearLayout).addView(view)
    }

    /**
     * promoSection's side slot is the native-ad container built in onCreate, so native ads go
     * below the promo section, apart from the app cards.
     */
    override fun addNativeAd(view: View) {
        (((binding.main as ContentBinding).promoSection as DrawerBinding).side as LinearLayout).addView(view)
    }

    // Inserts the storage item right before the bottom storage card
    override fun addStorageItem(view: View) {
        // If no child has the searched id, the loop finishes without adding anything and the view
        // is silently dropped.
        val container: ViewGroup = ((binding.main as ContentBinding).homeSection as ContentLayoutBinding).container as LinearLayout
        for (i in 0 until container.childCount) {
            // This id is the one onCreate uses for the second usage card. Inserting at its index
            // pushes that card down by one.
            if (container.getChildAt(i).id == 2131296817) {
                container.addView(view, i)
                // The range was fixed before the insert, and the card now sits at i + 1. Without
                // the break the loop would find it again and try to add the same view a second
                // time.
                break
            }
        }
    }

    /**
     * Searches below parent but not parent itself. Because each lookup is scoped to one section's
     * root, the same id can appear in two sections and still resolve to the right view; the search
     * bar and the intro and about sections share some ids this way.
     */
    private fun requireChildView(parent: View, id: Int): View {
        return ViewBindings.findChildViewById<View>(parent, id)
            ?: throw NullPointerException("Missing required view with ID: ".concat(parent.resources.getResourceName(id)))
    }

    /**
     * enableEdgeToEdge comes before super.onCreate so the window is set to draw behind the system
     * bars from the start. applyWindowInsets, called after setContentView, then pads the views so
     * content clears those bars.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Inflate the drawer layout and bind its views; a missing view aborts with its resource name
        val rootView = layoutInflater.inflate(2131492893, null, false)
        val contentView = requireChildView(rootView, 2131296671)
        val bannerContainer = requireChildView(contentView, 2131296327) as LinearLayout
        val infoPanel = requireChildView(contentView, 2131296601) as InfoPanel
        val loadingView = requireChildView(contentView, 2131296804)
        val loadingPanel = LoadingOverlayBinding(27, loadingView as LinearLayout)

        // Each section follows the same steps: find its root under the content view, find its
        // children under that root, then wrap them in a binding. A lookup whose result is thrown
        // away still fails when the view is absent, so it acts purely as a layout check.
        val aboutView = requireChildView(contentView, 2131296843)
        val aboutFirstRow = requireChildView(aboutView, 2131296399) as LinearLayout
        val aboutSecondRow = requireChildView(aboutView, 2131296413) as LinearLayout
        val aboutThirdRow = requireChildView(aboutView, 2131296418) as LinearLayout
        val aboutFourthRow = requireChildView(aboutView, 2131296422) as LinearLayout
        val aboutImage = requireChildView(aboutView, 2131296635) as ImageView
        val aboutFirstText = requireChildView(aboutView, 2131297036) as TextView
        val aboutSecondText = requireChildView(aboutView, 2131297045) as TextView
        val aboutThirdText = requireChildView(aboutView, 2131297050) as TextView
        val aboutFourthText = requireChildView(aboutView, 2131297056) as TextView
        val aboutBinding = InfoCardBinding(
            aboutView as ConstraintLayout, aboutFirstRow, aboutSecondRow, aboutThirdRow,
            aboutFourthRow, aboutImage, aboutFirstText, aboutSecondText, aboutThirdText, aboutFourthText
        )

        val installedView = requireChildView(contentView, 2131296844)
        val installedFirstRow = requireChildView(installedView, 2131296352) as LinearLayout
        val installedSecondRow = requireChildView(installedView, 2131296388) as LinearLayout
        val installedThirdRow = requireChildView(installedView, 2131296389) as LinearLayout
        val installedFourthRow = requireChildView(installedView, 2131296390) as LinearLayout
        val installedFifthRow = requireChildView(installedView, 2131296394) as LinearLayout
        val installedEmptyView = requireChildView(installedView, 2131296665)
        // The empty-state block is an included layout, so it is bound from its own root with the
        // binding's bind method rather than field by field.
        val installedEmpty = EmptyStateBinding.bind(installedEmptyView)
        val installedRecycler = requireChildView(installedView, 2131296836) as RecyclerView
        val installedRowView = requireChildView(installedView, 2131296863)
        val installedRow = ProgressRowBinding(installedRowView as LinearLayout)
        val installedFirstText = requireChildView(installedView, 2131297005) as TextView
        val installedSecondText = requireChildView(installedView, 2131297006) as TextView
        val installedThirdText = requireChildView(installedView, 2131297007) as TextView
        val installedBinding = ContentBinding(
            installedView as FrameLayout, installedFirstRow, installedSecondRow, installedThirdRow,
            installedFourthRow, installedFifthRow, installedEmpty, installedRecycler, installedRow,
            installedFirstText, installedSecondText, installedThirdText
        )

        // The backup section's recycler, bound here, later gets its own divider decoration, and
        // two of its rows get click listeners with indexes 22 and 23.
        val backupView = requireChildView(contentView, 2131296845)
        val backupFirstRow = requireChildView(backupView, 2131296354) as LinearLayout
        val backupEmptyView = requireChildView(backupView, 2131296355)
        val backupEmpty = EmptyStateBinding.bind(backupEmptyView)
        val backupRowView = requireChildView(backupView, 2131296356)
        val backupRow = ProgressRowBinding(backupRowView as LinearLayout)
        val backupSecondRow = requireChildView(backupView, 2131296391) as LinearLayout
        val backupThirdRow = requireChildView(backupView, 2131296392) as LinearLayout
        val backupRecycler = requireChildView(backupView, 2131296837) as RecyclerView
        val backupFirstText = requireChildView(backupView, 2131297008) as TextView
        val backupSecondText = requireChildView(backupView, 2131297009) as TextView
        val backupBinding = ContentLayoutBinding(
            backupView as FrameLayout, backupFirstRow, backupEmpty, backupRow, backupSecondRow,
            backupThirdRow, backupRecycler, backupFirstText, backupSecondText
        )

        // The frame container has no inner binding. setFrameTopMargin and applyWindowInsets change
        // its layout and padding directly.
        val frameContainer = requireChildView(contentView, 2131296846) as FrameLayout

        val donateView = requireChildView(contentView, 2131296847)
        val donate1_5Row = requireChildView(donateView, 2131296400) as LinearLayout
        val donate3Row = requireChildView(donateView, 2131296401) as LinearLayout
        val donate5Row = requireChildView(donateView, 2131296402) as LinearLayout
        val donate10Row = requireChildView(donateView, 2131296403) as LinearLayout
        val donate15Row = requireChildView(donateView, 2131296404) as LinearLayout
        val donate30Row = requireChildView(donateView, 2131296405) as LinearLayout
        val donate50Row = requireChildView(donateView, 2131296406) as LinearLayout
        val donate100Row = requireChildView(donateView, 2131296407) as LinearLayout
        // Checks only that the guideline exists; nothing keeps a reference to it.
        requireChildView(donateView, 2131296569) as Guideline
        val donateImage = requireChildView(donateView, 2131296647) as ImageView
        val donateStatusText = requireChildView(donateView, 2131297019) as TextView
        val price1_5Text = requireChildView(donateView, 2131297020) as TextView
        val count1_5Text = requireChildView(donateView, 2131297021) as TextView
        val price3Text = requireChildView(donateView, 2131297022) as TextView
        val count3Text = requireChildView(donateView, 2131297023) as TextView
        val price5Text = requireChildView(donateView, 2131297024) as TextView
        val count5Text = requireChildView(donateView, 2131297025) as TextView
        val price10Text = requireChildView(donateView, 2131297026) as TextView
        val count10Text = requireChildView(donateView, 2131297027) as TextView
        val price15Text = requireChildView(donateView, 2131297028) as TextView
        val count15Text = requireChildView(donateView, 2131297029) as TextView
        val price30Text = requireChildView(donateView, 2131297030) as TextView
        val count30Text = requireChildView(donateView, 2131297031) as TextView
        val price50Text = requireChildView(donateView, 2131297032) as TextView
        val count50Text = requireChildView(donateView, 2131297033) as TextView
        val price100Text = requireChildView(donateView, 2131297034) as TextView
        val count100Text = requireChildView(donateView, 2131297035) as TextView
        // The eight price and count text pairs are later filled by setDonateLabels and
        // updateStatCounters; the eight rows get click listeners with indexes 6 to 13.
        val donateBinding = DonateBinding(
            donateView as ScrollView, donate1_5Row, donate3Row, donate5Row, donate10Row,
            donate15Row, donate30Row, donate50Row, donate100Row, donateImage, donateStatusText,
            price1_5Text, count1_5Text, price3Text, count3Text, price5Text, count5Text,
            price10Text, count10Text, price15Text, count15Text, price30Text, count30Text,
            price50Text, count50Text, price100Text, count100Text
        )

        // The home section is a scroll view holding several cards. Each card is bound on its own
        // first, then all are combined into homeBinding.
        val homeView = requireChildView(contentView, 2131296848)
        val headerView = requireChildView(homeView, 2131296351)
        val headerFirstRow = requireChildView(headerView, 2131296410) as LinearLayout
        val headerSecondRow = requireChildView(headerView, 2131296427) as LinearLayout
        requireChildView(headerView, 2131296569) as Guideline
        requireChildView(headerView, 2131296597) as ConstraintLayout
        requireChildView(headerView, 2131296632) as AppCompatImageView
        val headerFirstImage = requireChildView(headerView, 2131296638) as ImageView
        val headerSecondImage = requireChildView(headerView, 2131296633) as ImageView
        val headerThirdImage = requireChildView(headerView, 2131296634) as ImageView
        val headerFirstText = requireChildView(headerView, 2131296993) as TextView
        val headerSecondText = requireChildView(headerView, 2131297003) as TextView
        requireChildView(headerView, 2131297004) as TextView
        val headerBinding = AppsHeaderBinding(
            headerView as MaterialCardView, headerFirstRow, headerSecondRow, headerFirstImage,
            headerSecondImage, headerThirdImage, headerFirstText, headerSecondText
        )

        val chartView = requireChildView(homeView, 2131296368)
        val graphView = requireChildView(chartView, 2131296564) as GraphView
        requireChildView(chartView, 2131296598) as LinearLayout
        val chartImage = requireChildView(chartView, 2131296639) as ImageView
        val pieView = requireChildView(chartView, 2131296802) as PieView
        val chartFirstText = requireChildView(chartView, 2131297010) as TextView
        val chartSecondText = requireChildView(chartView, 2131297011) as TextView
        val chartThirdText = requireChildView(chartView, 2131297012) as TextView
        val chartFourthText = requireChildView(chartView, 2131297013) as TextView
        val chartFifthText = requireChildView(chartView, 2131297014) as TextView
        val chartSixthText = requireChildView(chartView, 2131297015) as TextView
        val chartSeventhText = requireChildView(chartView, 2131297016) as TextView
        val chartBinding = InfoCardBinding(
            chartView as MaterialCardView, graphView, chartImage, pieView, chartFirstText,
            chartSecondText, chartThirdText, chartFourthText, chartFifthText, chartSixthText,
            chartSeventhText
        )

        // This is the container that addStorageItem searches and inserts into.
        val storageContainer = requireChildView(homeView, 2131296456) as LinearLayout

        val statsView = requireChildView(homeView, 2131296483)
        val statsFirstImage = requireChildView(statsView, 2131296408) as ImageView
        requireChildView(statsView, 2131296599) as LinearLayout
        val statsSecondImage = requireChildView(statsView, 2131296640) as ImageView
        val statsFirstText = requireChildView(statsView, 2131296981) as TextView
        val statsSecondText = requireChildView(statsView, 2131296984) as TextView
        val statsThirdText = requireChildView(statsView, 2131296985) as TextView
        val statsFourthText = requireChildView(statsView, 2131296986) as TextView
        val statsFifthText = requireChildView(statsView, 2131296987) as TextView
        val statsSixthText = requireChildView(statsView, 2131296988) as TextView
        val statsSeventhText = requireChildView(statsView, 2131296990) as TextView
        val statsEighthText = requireChildView(statsView, 2131296992) as TextView
        val statsBinding = InfoCardBinding(
            statsView as MaterialCardView, statsFirstImage, statsSecondImage, statsFirstText,
            statsSecondText, statsThirdText, statsFourthText, statsFifthText, statsSixthText,
            statsSeventhText, statsEighthText
        )

        val topCardView = requireChildView(homeView, 2131296611)
        requireChildView(topCardView, 2131296600) as LinearLayout
        val topCardImage = requireChildView(topCardView, 2131296641) as ImageView
        val topCardShapeImage = requireChildView(topCardView, 2131296646) as ShapeableImageView
        val topCardIndicator = requireChildView(topCardView, 2131296813) as LinearProgressIndicator
        val topCardFirstText = requireChildView(topCardView, 2131297037) as TextView
        val topCardSecondText = requireChildView(topCardView, 2131297038) as TextView
        val topCardThirdText = requireChildView(topCardView, 2131297039) as TextView
        val topCardBinding = UsageCardBinding(
            topCardView as MaterialCardView, topCardImage, topCardShapeImage, topCardIndicator,
            topCardFirstText, topCardSecondText, topCardThirdText
        )

        // This card's id is the one addStorageItem looks for, which is what places storage items
        // directly above it.
        val bottomCardView = requireChildView(homeView, 2131296817)
        requireChildView(bottomCardView, 2131296602) as LinearLayout
        val bottomCardImage = requireChildView(bottomCardView, 2131296642) as ImageView
        val bottomCardShapeImage = requireChildView(bottomCardView, 2131296649) as ShapeableImageView
        val bottomCardIndicator = requireChildView(bottomCardView, 2131296814) as LinearProgressIndicator
        val bottomCardFirstText = requireChildView(bottomCardView, 2131297046) as TextView
        val bottomCardSecondText = requireChildView(bottomCardView, 2131297047) as TextView
        val bottomCardThirdText = requireChildView(bottomCardView, 2131297048) as TextView
        val bottomCardBinding = UsageCardBinding(
            bottomCardView as MaterialCardView, bottomCardImage, bottomCardShapeImage,
            bottomCardIndicator, bottomCardFirstText, bottomCardSecondText, bottomCardThirdText
        )

        val appCardView = requireChildView(homeView, 2131296842)
        val appCardFirstImage = requireChildView(appCardView, 2131296409) as ImageView
        requireChildView(appCardView, 2131296603) as LinearLayout
        val appCardSecondImage = requireChildView(appCardView, 2131296643) as ImageView
        val appCardFirstText = requireChildView(appCardView, 2131296979) as TextView
        val appCardSecondText = requireChildView(appCardView, 2131296980) as TextView
        val appCardThirdText = requireChildView(appCardView, 2131296982) as TextView
        val appCardFourthText = requireChildView(appCardView, 2131296983) as TextView
        val appCardFifthText = requireChildView(appCardView, 2131296989) as TextView
        val appCardSixthText = requireChildView(appCardView, 2131296991) as TextView
        val screenCardBinding = ScreenCardBinding(
            appCardView as MaterialCardView, appCardFirstImage, appCardSecondImage,
            appCardFirstText, appCardSecondText, appCardThirdText, appCardFourthText,
            appCardFifthText, appCardSixthText
        )

        // The sensor card is bound like the others, but showSensorCard is what makes it visible.
        val sensorCardView = requireChildView(homeView, 2131296870)
        requireChildView(sensorCardView, 2131296604) as LinearLayout
        val sensorCardImage = requireChildView(sensorCardView, 2131296644) as ImageView
        val sensorCardFirstText = requireChildView(sensorCardView, 2131296994) as TextView
        val sensorCardSecondText = requireChildView(sensorCardView, 2131296995) as TextView
        val sensorCardThirdText = requireChildView(sensorCardView, 2131296996) as TextView
        val sensorCardFourthText = requireChildView(sensorCardView, 2131296997) as TextView
        val sensorCardFifthText = requireChildView(sensorCardView, 2131296998) as TextView
        val sensorCardSixthText = requireChildView(sensorCardView, 2131296999) as TextView
        val sensorCardSeventhText = requireChildView(sensorCardView, 2131297000) as TextView
        val sensorCardBinding = ContentLayoutBinding(
            sensorCardView as MaterialCardView, sensorCardImage, sensorCardFirstText,
            sensorCardSecondText, sensorCardThirdText, sensorCardFourthText, sensorCardFifthText,
            sensorCardSixthText, sensorCardSeventhText
        )
        // Combines the nested card bindings into one object, so callers reach a card through
        // homeSection, for example homeSection.topItem for the first usage card.
        val homeBinding = ContentLayoutBinding(
            homeView as ScrollView, headerBinding, chartBinding, storageContainer, statsBinding,
            topCardBinding, bottomCardBinding, screenCardBinding, sensorCardBinding
        )

        val introView = requireChildView(contentView, 2131296849)
        val introFirstImage = requireChildView(introView, 2131296395) as ImageView
        val introSecondImage = requireChildView(introView, 2131296414) as ImageView
        val introThirdImage = requireChildView(introView, 2131296415) as ImageView
        val introFourthImage = requireChildView(introView, 2131296416) as ImageView
        val introIndicator = requireChildView(introView, 2131296771) as LinearLayout
        val introPager = requireChildView(introView, 2131296791) as ViewPager2
        val introBinding = IntroBinding(
            introView as ConstraintLayout, introFirstImage, introSecondImage, introThirdImage,
            introFourthImage, introIndicator, introPager
        )

        val promoView = requireChildView(contentView, 2131296850)
        val appCardsContainer = requireChildView(promoView, 2131296364) as LinearLayout
        val nativeAdContainer = requireChildView(promoView, 2131296733) as LinearLayout
        // Uses the same binding type as the root drawer. The app-cards container fills its main
        // slot, which showMissingAppCard adds to, and the native-ad container fills its side slot,
        // which addNativeAd uses.
        val promoBinding = DrawerBinding(promoView as ScrollView, appCardsContainer, nativeAdContainer, 11)

        val searchBarView = requireChildView(contentView, 2131296955)
        // The same id is looked up under the intro section, and another one here under the about
        // section. Scoping each lookup to searchBarView is what keeps them apart.
        val menuButton = requireChildView(searchBarView, 2131296395) as ImageView
        val actionsButton = requireChildView(searchBarView, 2131296399) as ImageView
        val refreshButton = requireChildView(searchBarView, 2131296411) as ImageView
        val deselectButton = requireChildView(searchBarView, 2131296412) as ImageView
        val searchButton = requireChildView(searchBarView, 2131296419) as ImageView
        val closeSearchButton = requireChildView(searchBarView, 2131296420) as ImageView
        val sortButton = requireChildView(searchBarView, 2131296421) as ImageView
        val shareButton = requireChildView(searchBarView, 2131296423) as ImageView
        val searchInput = requireChildView(searchBarView, 2131296535) as EditText
        val toolbarView = requireChildView(searchBarView, 2131296956) as FrameLayout
        val titleLayout = requireChildView(searchBarView, 2131296957) as LinearLayout
        val searchLayout = requireChildView(searchBarView, 2131296959) as LinearLayout
        val titleText = requireChildView(searchBarView, 2131297054) as TextView
        val searchBarBinding = SearchBarBinding(
            searchBarView as FrameLayout, menuButton, actionsButton, refreshButton,
            deselectButton, searchButton, closeSearchButton, sortButton, shareButton, searchInput,
            toolbarView, titleLayout, searchLayout, titleText
        )

        // Gathers every section binding into the single content binding that all later code
        // reaches through binding.main.
        val contentBinding = ContentBinding(
            contentView as ConstraintLayout, bannerContainer, infoPanel, loadingPanel,
            aboutBinding, installedBinding, backupBinding, frameContainer, donateBinding,
            homeBinding, introBinding, promoBinding, searchBarBinding
        )
        val navigationView = requireChildView(rootView, 2131296744) as NavigationView
        // From here on binding is set, so the calls below, and any setter the controller calls,
        // can use it.
        binding = DrawerBinding(rootView as DrawerLayout, contentBinding, navigationView, 9)

        // Registered after binding exists, so the back handler can reach the views as soon as back
        // events can arrive.
        onBackPressedDispatcher.addCallback(onBackPressedCallback)
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).clearButton
            .setOnClickListener(MainMenuClickListener(this, 24))
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).shareButton
            .setOnClickListener(MainMenuClickListener(this, 25))
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).actionsButton
            .setOnClickListener(MainMenuClickListener(this, 26))
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).backButton
            .setOnClickListener(MainMenuClickListener(this, 27))
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).refreshButton
            .setOnClickListener(MainMenuClickListener(this, 28))
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).deselectButton
            .setOnClickListener(MainMenuClickListener(this, 29))
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).searchButton
            .setOnClickListener(MainNavigationListener(this, 0))
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).closeSearchButton
            .setOnClickListener(MainNavigationListener(this, 1))
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).searchInput
            .onFocusChangeListener = SoftKeyboardFocusListener()
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).searchInput
            .addTextChangedListener(SearchTextWatcher(this, 2))
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).searchInput
            .setOnEditorActionListener(SearchActionListener(this))
        // Toolbar height follows three cases: 64 dp when the app's boolean resource is true, 48 dp
        // when the screen is wider than it is tall, and 56 dp otherwise. For example, a 1080 x
        // 2400 portrait screen without the flag gets 56 dp.
        val toolbar = ((binding.main as ContentBinding).searchBar as SearchBarBinding).toolbarView
        val layoutParams = toolbar.layoutParams
        layoutParams.height = if (App.instance.applicationContext.resources.getBoolean(2130968585))
            ViewUtils.dpToPx(64)
        else if (ViewUtils.getScreenWidth() > ViewUtils.getScreenHeight()) ViewUtils.dpToPx(48)
        else ViewUtils.dpToPx(56)
        // Assigning the params back makes the toolbar request a layout with the new height.
        toolbar.layoutParams = layoutParams
        ((((binding.main as ContentBinding).homeSection as ContentLayoutBinding).header as AppsHeaderBinding).userRow as LinearLayout)
            .setOnClickListener(MainMenuClickListener(this, 2))
        ((((binding.main as ContentBinding).homeSection as ContentLayoutBinding).header as AppsHeaderBinding).systemRow as LinearLayout)
            .setOnClickListener(MainMenuClickListener(this, 3))
        (((binding.main as ContentBinding).homeSection as ContentLayoutBinding).actionView as InfoCardBinding).root
            .setOnClickListener(MainMenuClickListener(this, 4))
        ((((binding.main as ContentBinding).homeSection as ContentLayoutBinding).appCard as ScreenCardBinding).actionImage as ImageView)
            .setOnClickListener(MainMenuClickListener(this, 5))
        // Icons are decoded at one eighth of each screen dimension, using integer division. For
        // example, 1080 x 2340 gives 135 x 292. The seven loads run separately and each reports to
        // MainActivityCallback under its own index, 3 to 9, so they can finish in any order.
        val iconWidth = ViewUtils.getScreenWidth() / 8
        val iconHeight = ViewUtils.getScreenHeight() / 8
        val imageLoader = App.imageLoader
        BitmapLoadTask(imageLoader, MainActivityCallback(this, 3)).load(2131165527, iconWidth, iconHeight)
        BitmapLoadTask(imageLoader, MainActivityCallback(this, 4)).load(2131165534, iconWidth, iconHeight)
        BitmapLoadTask(imageLoader, MainActivityCallback(this, 5)).load(2131165531, iconWidth, iconHeight)
        BitmapLoadTask(imageLoader, MainActivityCallback(this, 6)).load(2131165528, iconWidth, iconHeight)
        BitmapLoadTask(imageLoader, MainActivityCallback(this, 7)).load(2131165529, iconWidth, iconHeight)
        BitmapLoadTask(imageLoader, MainActivityCallback(this, 8)).load(2131165533, iconWidth, iconHeight)
        BitmapLoadTask(imageLoader, MainActivityCallback(this, 9)).load(2131165532, iconWidth, iconHeight)
        // If getDrawable returns null, the decoration keeps its default divider taken from the
        // theme.
        val listDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val listDivider = getDrawable(2131165450)
        if (listDivider != null) {
            listDecoration.setDrawable(listDivider)
        }
        (((binding.main as ContentBinding).listSection as ContentBinding).donateSection as RecyclerView)
            .addItemDecoration(listDecoration)
        (((binding.main as ContentBinding).listSection as ContentBinding).aboutSection as LinearLayout)
            .setOnClickListener(MainNavigationListener(this, 2))
        (((binding.main as ContentBinding).listSection as ContentBinding).loadingPanel as LinearLayout)
            .setOnClickListener(MainNavigationListener(this, 3))
        (((binding.main as ContentBinding).listSection as ContentBinding).listSection as LinearLayout)
            .setOnClickListener(MainNavigationListener(this, 4))
        (((binding.main as ContentBinding).listSection as ContentBinding).backupSection as LinearLayout)
            .setOnClickListener(MainNavigationListener(this, 5))
        // The backup list gets its own decoration instance built from the same divider drawable,
        // with the same null fallback.
        val backupDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val backupDivider = getDrawable(2131165450)
        if (backupDivider != null) {
            backupDecoration.setDrawable(backupDivider)
        }
        (((binding.main as ContentBinding).backupSection as ContentLayoutBinding).bottomItem as RecyclerView)
            .addItemDecoration(backupDecoration)
        (((binding.main as ContentBinding).backupSection as ContentLayoutBinding).actionView as LinearLayout)
            .setOnClickListener(MainMenuClickListener(this, 22))
        (((binding.main as ContentBinding).backupSection as ContentLayoutBinding).topItem as LinearLayout)
            .setOnClickListener(MainMenuClickListener(this, 23))
        ((binding.main as ContentBinding).aboutSection as InfoCardBinding).versionText
            .setText("1.0.24 (24)")
        ((binding.main as ContentBinding).aboutSection as InfoCardBinding).versionText
            .setOnClickListener(MainMenuClickListener(this, 14))
        ((binding.main as ContentBinding).aboutSection as InfoCardBinding).subtitleText
            .setOnClickListener(MainMenuClickListener(this, 15))
        ((binding.main as ContentBinding).aboutSection as InfoCardBinding).titleText
            .setOnClickListener(MainMenuClickListener(this, 16))
        ((binding.main as ContentBinding).aboutSection as InfoCardBinding).detailText
            .setOnClickListener(MainMenuClickListener(this, 17))
        (((binding.main as ContentBinding).aboutSection as InfoCardBinding).fourthRow as LinearLayout)
            .setOnClickListener(MainMenuClickListener(this, 18))
        (((binding.main as ContentBinding).aboutSection as InfoCardBinding).secondRow as LinearLayout)
            .setOnClickListener(MainMenuClickListener(this, 19))
        (((binding.main as ContentBinding).aboutSection as InfoCardBinding).thirdRow as LinearLayout)
            .setOnClickListener(MainMenuClickListener(this, 20))
        (((binding.main as ContentBinding).aboutSection as InfoCardBinding).firstRow as LinearLayout)
            .setOnClickListener(MainMenuClickListener(this, 21))
        // The background image is decoded at full screen size and reported under callback index 2.
        BitmapLoadTask(imageLoader, MainActivityCallback(this, 2))
            .load(2131165385, ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight())
        ((binding.main as ContentBinding).donateSection as DonateBinding).donate1_5Button
            .setOnClickListener(MainMenuClickListener(this, 6))
        ((binding.main as ContentBinding).donateSection as DonateBinding).donate3Button
            .setOnClickListener(MainMenuClickListener(this, 7))
        ((binding.main as ContentBinding).donateSection as DonateBinding).donate5Button
            .setOnClickListener(MainMenuClickListener(this, 8))
        ((binding.main as ContentBinding).donateSection as DonateBinding).donate10Button
            .setOnClickListener(MainMenuClickListener(this, 9))
        ((binding.main as ContentBinding).donateSection as DonateBinding).donate15Button
            .setOnClickListener(MainMenuClickListener(this, 10))
        ((binding.main as ContentBinding).donateSection as DonateBinding).donate30Button
            .setOnClickListener(MainMenuClickListener(this, 11))
        ((binding.main as ContentBinding).donateSection as DonateBinding).donate50Button
            .setOnClickListener(MainMenuClickListener(this, 12))
        ((binding.main as ContentBinding).donateSection as DonateBinding).donate100Button
            .setOnClickListener(MainMenuClickListener(this, 13))
        // Fills the donate counters and status line from AppSettings before the screen is shown.
        // The same method can be called again later to refresh them.
        updateStatCounters()
        // Decoded at half the screen size in each dimension and reported under callback index 1.
        BitmapLoadTask(imageLoader, MainActivityCallback(this, 1))
            .load(2131165447, ViewUtils.getScreenWidth() / 2, ViewUtils.getScreenHeight() / 2)
        (((binding.main as ContentBinding).introSection as IntroBinding).closeButton as ImageView)
            .setOnClickListener(MainNavigationListener(this, 7))
        (((binding.main as ContentBinding).introSection as IntroBinding).pager as ViewPager2)
            .registerOnPageChangeCallback(IntroPageCallback(this, 2))
        (((binding.main as ContentBinding).introSection as IntroBinding).firstButton as ImageView)
            .setOnClickListener(MainNavigationListener(this, 8))
        (((binding.main as ContentBinding).introSection as IntroBinding).secondButton as ImageView)
            .setOnClickListener(MainMenuClickListener(this, 0))
        (((binding.main as ContentBinding).introSection as IntroBinding).thirdButton as ImageView)
            .setOnClickListener(MainMenuClickListener(this, 1))
        (binding.side as NavigationView).getHeaderView(0)
            .findViewById<View>(2131297041)
            .setOnClickListener(MainNavigationListener(this, 6))
        // Only now does the inflated tree enter the window. Everything above worked on detached
        // views.
        setContentView(binding.root as DrawerLayout)
        // Runs after setContentView, so the listeners are on views that are attached to the window
        // and will receive insets.
        applyWindowInsets()
        // Constructed only once the views exist and listeners are in place, because the controller
        // drives the views through this activity's setters.
        controller = MainScreenController(this)
        // If the constructor did not set the activity link, it is set here. The lifecycle methods
        // treat a non-null link as meaning the controller is active.
        if (controller.activity == null) {
            controller.activity = this
        }
        // Receives the bundle written by onSaveInstanceState when the activity is recreated, or
        // null on a fresh start.
        controller.initialize(savedInstanceState)
    }

    /**
     * Tears down the controller's parts in order: billing first, then each background task, the
     * icon cache and finally ads. Each task has its callback or listener set to null, and its weak
     * reference cleared where it has one, so a task that finishes later cannot reach this
     * destroyed activity.
     */
    final override fun onDestroy() {
        if (controller.activity != null) {
            // The not-null assertion assumes initialize created the purchase helper; if it did
            // not, this throws.
            val billing = controller.purchaseHelper!!
            // The listener is removed before the connection ends, so no billing callback arrives
            // during shutdown.
            billing.listener = null
            // endConnection runs only when the client reports ready. The client reference is
            // dropped either way.
            if (billing.billingClient!!.isReady) {
                billing.billingClient!!.endConnection()
            }
            billing.billingClient = null
            // Each task below is taken into a local variable once, then detached and its
            // controller field set to null, so the controller keeps no reference to it.
            val sortTask = controller.sortTask
            if (sortTask != null) {
                sortTask.callback = null
                controller.sortTask = null
            }
            val appScanTask = controller.appScanTask
            if (appScanTask != null) {
                appScanTask.callback = null
                controller.appScanTask = null
            }
            // The export task and the two sharing tasks below also have their weak references
            // cleared, so any later read of the context through them gives null.
            val exportTask = controller.exportTask
            if (exportTask != null) {
                (exportTask.resource as WeakReference<*>).clear()
                exportTask.callback = null
                controller.exportTask = null
            }
            val archiveTask = controller.archiveTask
            if (archiveTask != null) {
                (archiveTask.reference as WeakReference<*>).clear()
                archiveTask.listener = null
                controller.archiveTask = null
            }
            val shareAppsTask = controller.shareAppsTask
            if (shareAppsTask != null) {
                (shareAppsTask.context as WeakReference<*>).clear()
                shareAppsTask.listener = null
                controller.shareAppsTask = null
            }
            val shareArchivesTask = controller.shareArchivesTask
            if (shareArchivesTask != null) {
                (shareArchivesTask.context as WeakReference<*>).clear()
                shareArchivesTask.listener = null
                controller.shareArchivesTask = null
            }
            // Drops the cached icons at once instead of waiting for the cache to be
            // garbage-collected with the controller.
            controller.iconCache.evictAll()
            // The assertion assumes the ad gate was created during initialize.
            val ads: AdDelayedLoader = controller.adGate!!
            val adManager = ads.adManager as AdManager
            // All three flags are reset and the host link is cleared, so the ad manager no longer
            // holds this activity or treats itself as busy.
            adManager.isPending = false
            adManager.isLoading = false
            adManager.sdkReady = false
            adManager.host = null
            adManager.destroyBanner()
            // The interstitial's listener is detached before the ad is dropped, so a late ad event
            // does not call back into the manager.
            val interstitialAd = adManager.interstitialAd
            if (interstitialAd != null) {
                interstitialAd.setAdEventListener(null)
            }
            adManager.interstitialAd = null
            // Removes the three pending retry runnables, so none of them fires after the activity
            // is gone.
            val handler = adManager.handler
            handler.removeCallbacks(adManager.interstitialRetry)
            handler.removeCallbacks(adManager.nativeRetry)
            handler.removeCallbacks(adManager.bannerRetry)
            // The gate's own callback is destroyed and its pending hide runnable removed from the
            // gate's handler, which is a separate handler from the ad manager's.
            ads.callback.destroy()
            (ads.handler as Handler).removeCallbacks(ads.hideRunnable as Runnable)
        }
        // Cleared outside the check, so the link is null after destroy whether or not it was set
        // before.
        controller.activity = null
        super.onDestroy()
    }

    /**
     * This undoes the update runnable and sensor listener started in onResume. It also stops the
     * battery receiver registered there (on screen 3 only) while the activity is paused.
     */
    final override fun onPause() {
        // Everything below is skipped when the controller is no longer linked to an activity.
        super.onPause()
        if (controller.activity != null) {
            controller.handler.removeCallbacks(controller.refreshRunnable)
            val sensorHelper = controller.sensorMonitor
            // A null manager means there is no sensor service, and unregistering is skipped.
            val sensorManager = sensorHelper.manager as SensorManager?
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorHelper.details as SensorReader)
            }
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when onResume ran on a screen other than 3. Catching it lets
            // this line run on every pause.
            try { applicationContext.unregisterReceiver(controller.batteryReceiver) } catch (_: IllegalArgumentException) { }
        }
    }

    /**
     * Everything below is skipped when the controller has no activity link. Each part started here
     * for screen 3 is undone in onPause.
     */
    final override fun onResume() {
        super.onResume()
        if (controller.activity != null) {
            // Purchases are queried again on every resume, secondary ids first and then primary
            // ids, but only while the billing client reports ready.
            val billing = controller.purchaseHelper!!
            if (billing.billingClient!!.isReady) {
                billing.queryPurchases(ProductLists.secondaryIds.asList())
                billing.queryPurchases(ProductLists.primaryIds.asList())
            }
            // App counters are refreshed on every resume, whatever screen is showing.
            controller.updateAppCounters()
            if (controller.currentScreen == 3) {
                controller.handler.post(controller.refreshRunnable)
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
                // current battery state to the receiver right away.
                val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                controller.activity!!.applicationContext.registerReceiver(controller.batteryReceiver, filter)
                controller.sensorMonitor.start()
            }
        }
    }

    /**
     * Stores the controller's screen state under fixed keys. The bundle reaches
     * controller.initialize when the activity is recreated, so renaming a key here needs the
     * reading side changed too.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        if (controller.activity != null) {
            outState.putBoolean("EXTRA_IS_INTER_OPEN_INSTALLED_APPS", controller.interOpenInstalled)
            outState.putBoolean("EXTRA_IS_INTER_OPEN_SYSTEM_APPS", controller.interOpenSystem)
            outState.putInt("EXTRA_CURRENT_SCREEN", controller.currentScreen)
            outState.putInt("EXTRA_DISABLING_ADS_FROM", controller.pendingScreen)
            outState.putInt("EXTRA_ARCHIVE_FROM", controller.archiveFrom)
            outState.putInt("EXTRA_CURRENT_LIST", controller.currentList)
            // Whether search is open is taken from the search layout's visibility, the same
            // visibility that resetSearch and showSearchProgress toggle.
            outState.putBoolean(
                "EXTRA_IS_SEARCH_ACTIVE",
                ((controller.activity!!.binding.main as ContentBinding).searchBar as SearchBarBinding).searchLayout.visibility == View.VISIBLE
            )
        }
        // super is called after the extras are added; the framework then adds its own view state
        // to the same bundle.
        super.onSaveInstanceState(outState)
    }

    /**
     * Each count label is shown only for a positive count, through setCountText. The status line
     * then picks one of two strings.
     */
    fun updateStatCounters() {
        setCountText(((binding.main as ContentBinding).donateSection as DonateBinding).count1_5Text, AppSettings.get().donate1_5Count)
        setCountText(((binding.main as ContentBinding).donateSection as DonateBinding).count3Text, AppSettings.get().donate3Count)
        setCountText(((binding.main as ContentBinding).donateSection as DonateBinding).count5Text, AppSettings.get().donate5Count)
        setCountText(((binding.main as ContentBinding).donateSection as DonateBinding).count10Text, AppSettings.get().donate10Count)
        setCountText(((binding.main as ContentBinding).donateSection as DonateBinding).count15Text, AppSettings.get().donate15Count)
        setCountText(((binding.main as ContentBinding).donateSection as DonateBinding).count30Text, AppSettings.get().donate30Count)
        setCountText(((binding.main as ContentBinding).donateSection as DonateBinding).count50Text, AppSettings.get().donate50Count)
        setCountText(((binding.main as ContentBinding).donateSection as DonateBinding).count100Text, AppSettings.get().donate100Count)

        // The first string is chosen only when all eight counts are zero or less. For example,
        // counts all 0 except donate5Count = 2 show just count5Text with "2" and select the second
        // string.
        if (AppSettings.get().donate1_5Count <= 0
            && AppSettings.get().donate3Count <= 0
            && AppSettings.get().donate5Count <= 0
            && AppSettings.get().donate10Count <= 0
            && AppSettings.get().donate15Count <= 0
            && AppSettings.get().donate30Count <= 0
            && AppSettings.get().donate50Count <= 0
            && AppSettings.get().donate100Count <= 0
        ) {
            ((binding.main as ContentBinding).donateSection as DonateBinding).statusText.setText(2131886477)
        } else {
            ((binding.main as ContentBinding).donateSection as DonateBinding).statusText.setText(2131886478)
        }
    }

    /**
     * Only a GONE card is made visible. A card that is INVISIBLE is left as it is.
     */
    fun showSensorCard() {
        val sensorCard = ((binding.main as ContentBinding).homeSection as ContentLayoutBinding).attached as ContentLayoutBinding
        if ((sensorCard.root as MaterialCardView).visibility == View.GONE) {
            (sensorCard.root as MaterialCardView).visibility = View.VISIBLE
        }
    }

    /**
     * Closes only the drawer at the start edge, the side the navigation view sits on.
     */
    fun closeDrawer() {
        (binding.root as DrawerLayout).closeDrawer(GravityCompat.START)
    }

    /**
     * Clearing the input text also triggers the SearchTextWatcher attached to it. Adapter queries
     * are reset only on screens 0 and 6; on other screens only the bar itself is reset.
     */
    fun resetSearch() {
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).searchInput.setText("")
        // Without the controller link, the adapters are skipped but the bar's layouts are still
        // swapped back.
        if (controller.activity != null) {
            val screen = controller.currentScreen
            if (screen == 0) {
                controller.appAdapter.setQuery("")
            } else if (screen == 6) {
                controller.archiveAdapter.setQuery("")
            }
        }
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).titleLayout.visibility = View.VISIBLE
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).searchLayout.visibility = View.GONE
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).searchInput.clearFocus()
    }

    // Shows a promo card for the given app when it is not installed
    fun showMissingAppCard(packageName: String) {
        // getPackageInfo throws NameNotFoundException when the package is not installed. If the
        // call returns, the app is present and no card is shown.
        val packageManager = packageManager
        try {
            // From API 33 the flags are passed as a PackageInfoFlags object; older levels use the
            // int overload.
            if (Build.VERSION.SDK_INT >= 33) {
                val flags = PackageManager.PackageInfoFlags.of(0)
                packageManager.getPackageInfo(packageName, flags)
            } else {
                packageManager.getPackageInfo(packageName, 0)
            }
            return
        } catch (e: PackageManager.NameNotFoundException) {
            val layoutInflater = LayoutInflater.from(this)
            // Inflated without a parent. The card gets explicit layout params before it is added
            // to the promo container.
            val v = layoutInflater.inflate(2131492941, null, false)
            val imageView = requireChildView(v, 2131296636) as ImageView
            val cardView: View = v as MaterialCardView
            // The binding holds only the image view, which ImageCallback fills once the bitmap is
            // decoded.
            val row = RecommendedCardBinding()
            row.imageView = imageView
            // Only the packages listed here have a drawable. Any other name yields null, and no
            // card is added.
            val drawableId = when (packageName) {
                "ru.quavilio.ebook_reader_fb2_epub_rtf_html_mobi_txt_doc_pdf_djvu_cbr_cbz_xps_awz3" -> 2131165394
                "ru.quavilio.djvureaderdocviewer" -> 2131165393
                "ru.quavilio.hag_mcbox" -> 2131165395
                "ru.quavilio.basicpdfviewerreader" -> 2131165392
                "org.sketcher" -> 2131165397
                "ru.quavilio.simplepdfreader" -> 2131165396
                "ru.quavilio.avatarmaker" -> 2131165391
                else -> null
            }
            if (drawableId == null)
                return
            val imageLoader = App.imageLoader
            // The card is added right away while the bitmap loads at half screen size in the
            // background, so the image can appear after the card does.
            val callback = ImageCallback(this, 6, row)
            BitmapLoadTask(imageLoader, callback).load(drawableId, ViewUtils.getScreenWidth() / 2, ViewUtils.getScreenHeight() / 2)
            // Full width and wrap-content height, so each card spans the promo container and cards
            // stack in the order they were added.
            cardView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The listener receives the package name, so each card acts for its own app.
            cardView.setOnClickListener(MultiActionListener(this, 0, packageName))
            (((binding.main as ContentBinding).promoSection as DrawerBinding).main as LinearLayout).addView(cardView)
        }
    }

    /**
     * Uses GONE, not INVISIBLE, so the hidden overlay takes no layout space.
     */
    fun hideLoadingPanel() {
        (((binding.main as ContentBinding).loadingPanel as LoadingOverlayBinding).root as LinearLayout).visibility = View.GONE
    }

    /**
     * This swaps the title for the search layout at once, then runs StorageInfoUpdater 200 ms
     * later on the input's message queue.
     */
    fun showSearchProgress() {
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).titleLayout.visibility = View.GONE
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).searchLayout.visibility = View.VISIBLE
        ((binding.main as ContentBinding).searchBar as SearchBarBinding).searchInput
            .postDelayed(StorageInfoUpdater(this, 0), 200L)
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0

        @JvmField
        val SCREEN_HOME = DEFAULT_VALUE

        @JvmStatic
        fun setCountText(tv: TextView, count: Int) {
            // Counts of zero or less hide the label.
            if (count > 0) tv.visibility = View.VISIBLE else tv.visibility = View.GONE
            // The text is set even when the label is hidden. For example, count 0 hides the label
            // but stores "0"; count 3 shows "3".
            tv.text = count.toString()
        }
    }
}
