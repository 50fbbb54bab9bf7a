package bindings

// Another name of the main content binding.
typealias ContentBinding = c3.ContentBinding
