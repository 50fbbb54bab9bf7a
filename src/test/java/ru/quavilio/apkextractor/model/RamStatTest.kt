/*
 * Pins RamStat's derived used value (total 4000 less available 1500 gives 2500), its value-based
 * equals and hashCode, and its toString format.
 */
package ru.quavilio.apkextractor.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The RAM model the periodic refresh fills the RAM card from. */
class RamStatTest {

    @Test
    fun usedIsTotalLessAvailable() {
        val ram = RamStat(4000L, 1500L)
        assertEquals(2500L, ram.used)
        assertEquals(4000L, ram.total())
        assertEquals(1500L, ram.available())
    }

    @Test
    fun equalityFollowsTheValues() {
        assertEquals(RamStat(4000L, 1500L), RamStat(4000L, 1500L))
        assertEquals(RamStat(4000L, 1500L).hashCode(), RamStat(4000L, 1500L).hashCode())
        assertNotEquals(RamStat(4000L, 1500L), RamStat(4000L, 1000L))
    }

    @Test
    fun toStringNamesBothValues() {
        // The class name is followed by both fields in brackets, total first.
        assertEquals("RamStat[total=4000, available=1500]", RamStat(4000L, 1500L).toString())
    }
}
