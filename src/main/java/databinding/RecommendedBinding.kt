package databinding

// The controller's name for the recommended-apps section (c3.DrawerBinding kind 11).
typealias RecommendedBinding = c3.DrawerBinding
