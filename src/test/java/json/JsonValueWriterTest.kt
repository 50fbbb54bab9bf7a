/*
 * Writes a small map through JsonValueWriter into a string, once with null serialization on and
 * once off, and compares the JSON text.
 */
package json

import java.io.BufferedWriter
import java.io.StringWriter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A map's null member is written as null only when nulls are serialized, and left out otherwise. */
@RunWith(RobolectricTestRunner::class)
class JsonValueWriterTest {

    private fun write(value: Any, serializeNulls: Boolean): String {
        val out = StringWriter()
        // Two empty maps and a FallbackEncoder; only serializeNulls differs between the two calls.
        val writer = JsonValueWriter(BufferedWriter(out), HashMap<Any, Any>(), HashMap<Any, Any>(), FallbackEncoder(), serializeNulls)
        writer.writeValue(value)
        // The output is buffered, so it has to be flushed before the StringWriter holds the text.
        writer.jsonWriter.flush()
        return out.toString()
    }

    @Test
    fun nullMembersFollowTheSerializeNullsOption() {
        // linkedMapOf keeps insertion order, so "size" is always written before "icon".
        val value = linkedMapOf("size" to 12, "icon" to null)
        assertEquals("{\"size\":12,\"icon\":null}", write(value, serializeNulls = true))
        assertEquals("{\"size\":12}", write(value, serializeNulls = false))
    }
}
