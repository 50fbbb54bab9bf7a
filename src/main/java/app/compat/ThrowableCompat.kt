/*
 * Finds Throwable's public addSuppressed(Throwable) by reflection once, when the object is first
 * used, and keeps it in addSuppressedMethod, or null if no such method exists.
 */
package app.compat

import java.lang.reflect.Method

object ThrowableCompat {

    @JvmField
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        var method: Method? = null
        for (m in methods) {
            if (m.name == "addSuppressed"
                && m.parameterTypes.size == 1
                && m.parameterTypes[0] == Throwable::class.java
            ) {
                method = m
                break
            }
        }
        addSuppressedMethod = method
        for (m2 in methods) {
            if (m2.name == "getSuppressed") {
                break
            }
        }
    }
}
