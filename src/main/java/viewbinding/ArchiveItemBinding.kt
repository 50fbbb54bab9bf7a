package viewbinding

// Another name of the About / chart / device card binding.
typealias ArchiveItemBinding = u5.ArchiveItemBinding
