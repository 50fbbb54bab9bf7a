/*
 * Each helper concatenates its arguments in the given order; a null argument is written as the
 * text null, not skipped.
 */
package strings

/** String building helpers shared by the models and tasks. */
object StringUtils {
    @JvmStatic
    fun joinLabel(label: String, separator: String, value: String?): String = label + separator + value

    @JvmStatic
    fun appendLines(builder: StringBuilder, first: String, firstValue: String?, second: String, secondValue: String?) {
        builder.append(first).append(firstValue).append(second).append(secondValue)
    }

    /**
     * With both arguments null the result is "nullnull", because Kotlin's nullable plus renders
     * null as text.
     */
    @JvmStatic
    fun concat(first: String?, second: String?): String = first + second

    /**
     * Returns the builder's whole content, including anything appended earlier, and leaves the
     * builder longer.
     */
    @JvmStatic
    fun appendTo(builder: StringBuilder, first: String, second: String?): String =
        builder.append(first).append(second).toString()

    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, value: Long, suffix: String): String =
        builder.append(value).append(suffix).toString()
}
