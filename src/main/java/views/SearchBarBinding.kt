package views

// Another name of the top bar binding.
typealias SearchBarBinding = u5.SearchBarBinding
