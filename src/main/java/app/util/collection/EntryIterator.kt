/*
 * Iterates a SimpleArrayMap by position, acting as both the iterator and the one entry object it
 * hands out. next advances index and returns this, so key, value, setValue, equals and hashCode
 * all read the slot at the current index. The valid flag is set by next and cleared by remove.
 * Those accessors need it to be true, so they throw before the first next and right after a
 * remove.
 */
package app.util.collection

import androidx.collection.SimpleArrayMap

class EntryIterator(private val map: SimpleArrayMap<Any?, Any?>) : MutableMap.MutableEntry<Any?, Any?>,
    MutableIterator<Any?> {

    /**
     * Starts before position 0, so the first next moves it to 0.
     */
    private var index: Int = -1
    /**
     * end is fixed at construction. With a map of size 3, end is 2 and indices 0 to 2 are visited.
     */
    private var end: Int = map.size() - 1
    private var valid = false

    override val key: Any?
        get() {
            if (!valid) throw IllegalStateException(
                "This container does not support retaining Map.Entry objects"
            )
            return map.keyAt(index)
        }


    override val value: Any?
        get() {
            if (!valid) throw IllegalStateException(
                "This container does not support retaining Map.Entry objects"
            )
            return map.valueAt(index)
        }

    override fun setValue(newValue: Any?): Any? {
        if (!valid) throw IllegalStateException(
            "This container does not support retaining Map.Entry objects"
        )
        return map.setValueAt(index, newValue)
    }

    override fun equals(other: Any?): Boolean {
        if (!valid)
            throw IllegalStateException(
                "This container does not support retaining Map.Entry objects"
            )
        if (other !is Map.Entry<*, *>) return false
        return other.key == map.keyAt(index) && other.value == map.valueAt(index)
    }

    override fun hashCode(): Int {
        if (!valid)
            throw IllegalStateException(
                "This container does not support retaining Map.Entry objects"
            )
        val key = map.keyAt(index)
        val value = map.valueAt(index)
        // Follows the Map.Entry hash rule: the key hash xor the value hash, with null counting as
        // 0.
        return (key?.hashCode() ?: 0) xor (value?.hashCode() ?: 0)
    }

    override fun toString(): String {
        // Reads through the key and value getters, so it also throws when no entry is current.
        return "$key=$value"
    }

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        ++index
        valid = true
        // Every call returns this same object, so an entry kept from an earlier step reads
        // whatever position the iterator is on now.
        return this
    }

    override fun hasNext(): Boolean {
        return index < end
    }

    override fun remove() {
        if (!valid) throw IllegalStateException()
        map.removeAt(index)
        // removeAt shifts later entries down one slot. Stepping index and end back makes the next
        // call visit the entry now in the freed slot. Example: with size 3, removing at 1 leaves
        // index 0 and end 1, and next then returns the former third entry at position 1.
        --index
        --end
        valid = false
    }
}
