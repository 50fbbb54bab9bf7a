package viewbinding

// Another name of the donate screen binding.
typealias DonateBinding = u5.DonateBinding
