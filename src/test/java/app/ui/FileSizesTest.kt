/*
 * Checks FileSizes.formatSize on byte counts up to terabytes: zero has no unit, whole amounts show
 * no decimals, and 1536 bytes shows as 1.5 KB.
 */
package app.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class FileSizesTest {
    @Test
    fun picksTheLargestUnitPastOne() {
        assertEquals("0", FileSizes.formatSize(0))
        assertEquals("512 Bytes", FileSizes.formatSize(512))
        assertEquals("1.5 KB", FileSizes.formatSize(1536))
        assertEquals("1024 MB", FileSizes.formatSize(1024L * 1024 * 1024))
        assertEquals("2 TB", FileSizes.formatSize(2L * 1024 * 1024 * 1024 * 1024))
    }
}
