package cards

// The screen card of the device-info screen (the app list row is rows.AppRowBinding).
typealias AppCardBinding = K2.AppCardBinding
