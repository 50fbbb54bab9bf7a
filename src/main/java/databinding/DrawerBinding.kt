/*
 * Holds the three views of either layout in untyped fields, so callers cast them to the types that
 * kind implies. The alias fields repeat root, main and side under section names. The typed
 * activity fields are filled once, at construction, from the same three values.
 */
package databinding

import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView

/**
 * Views of two layouts, told apart by kind. Kind 9 is the activity root: root is the DrawerLayout,
 * main the content binding and side the NavigationView. Kind 11 is the recommended-apps section:
 * root is its ScrollView, main the app cards container and side the native ad container.
 */
class DrawerBinding(
    @JvmField val root: Any,
    @JvmField val main: Any,
    @JvmField val side: Any,
    @JvmField val kind: Int
) {
    // Names other files use for the activity root (kind 9 only).
    lateinit var content: ContentBinding
    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView

    // Names other files use for the recommended-apps section (kind 11).
    @JvmField val scrollView: Any = root
    @JvmField val list: Any = main
    @JvmField val nativeAdContainer: Any = side

    /**
     * The typed fields are set only when main is a ContentBinding. On any other instance, reading
     * them throws UninitializedPropertyAccessException.
     */
    init {
        if (main is ContentBinding) {
            content = main
            drawerLayout = root as DrawerLayout
            navigationView = side as NavigationView
        }
    }
}
