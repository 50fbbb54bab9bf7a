package app.util

/**
 * The entries of an enum class as a list, in ordinal order.
 */
interface EnumEntryCollection : List<Enum<*>>
