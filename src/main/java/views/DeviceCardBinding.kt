package views

// The device card is bound by the device-card constructor of u5.ArchiveItemBinding.
typealias DeviceCardBinding = u5.ArchiveItemBinding
