package A5

// The ad gate's hide runnable is a plain Runnable.
typealias RepeatingTask = java.lang.Runnable
