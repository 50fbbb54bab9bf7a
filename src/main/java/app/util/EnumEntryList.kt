/*
 * Read-only list over an array of enum constants that finds an element by its ordinal rather than
 * by scanning, which is correct only when each constant sits at the index equal to its ordinal.
 */
package app.util

import java.io.Serializable

class EnumEntryList(
  private val entries: Array<out Enum<*>>
) : AbstractList<Enum<*>>(), EnumEntryCollection, Serializable {

  override fun contains(element: Enum<*>): Boolean {
    return (entries.getOrNull(element.ordinal) == element)
  }

  override fun indexOf(element: Enum<*>): Int {
    val ordinal: Int = element.ordinal
    return if (entries.getOrNull(ordinal) == element) ordinal else -1
  }

  override fun lastIndexOf(element: Enum<*>): Int {
    // A constant can sit only at its ordinal, so its first and last index are the same.
    return this.indexOf(element)
  }

  override val size: Int
    get() = entries.size

  override operator fun get(index: Int): Enum<*> {
    val length: Int = entries.size
    if (index !in 0..<length) {
      throw IndexOutOfBoundsException("index: $index, size: $length")
    }
    return entries[index]
  }
}
