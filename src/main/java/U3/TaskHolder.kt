package U3

// MainActivity's name for the ad gate.
typealias TaskHolder = adflow.AdDelayedLoader
