package screens

// Another name of the main content binding.
typealias ContentBinding = c3.ContentBinding
