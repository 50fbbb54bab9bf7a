package progress

// The controller's name for the loading overlay (read as .layout).
typealias ProgressBinding = Z4.TaggedDelegate
