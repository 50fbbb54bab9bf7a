package databinding

// The controller's name for the main content binding.
typealias ContentBinding = c3.ContentBinding
