package layouts

// Another name of the section and card binding.
typealias ContentLayoutBinding = P0.ContentLayoutBinding
