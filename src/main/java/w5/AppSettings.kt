package w5

// MainActivity's name for the settings.
typealias AppSettings = settings.AppSettings
