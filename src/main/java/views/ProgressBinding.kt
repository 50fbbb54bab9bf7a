package views

// Another name of the storage card binding.
typealias ProgressBinding = u5.ProgressBinding
