package H2

// MainActivity's name for the bitmap callback.
typealias ImageCallback = callbacks.ImageCallback
