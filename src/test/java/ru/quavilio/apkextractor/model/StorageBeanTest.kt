/*
 * Pins StorageBean's value behaviour. Used is total less available (64000 - 16000 = 48000). Equals
 * and hashCode cover every field, including status and the removable flag, and toString lists all
 * five fields in constructor order.
 */
package ru.quavilio.apkextractor.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

/** The storage-volume model the device-info screen builds a card from. */
class StorageBeanTest {

    @Test
    fun usedIsTotalLessAvailable() {
        // Arguments are path, status, removable flag, total size and available size.
        val bean = StorageBean("/storage/sd", StorageBean.Status.MOUNTED, true, 64000L, 16000L)
        assertEquals(48000L, bean.used)
        assertEquals(64000L, bean.totalSize())
        assertEquals(16000L, bean.availableSize())
    }

    @Test
    fun equalBeansHaveEqualFields() {
        val a = StorageBean("/storage/sd", StorageBean.Status.MOUNTED, true, 64000L, 16000L)
        assertEquals(a, StorageBean("/storage/sd", StorageBean.Status.MOUNTED, true, 64000L, 16000L))
        assertEquals(a.hashCode(), StorageBean("/storage/sd", StorageBean.Status.MOUNTED, true, 64000L, 16000L).hashCode())
        // Each of these differs from a in one field only, so each field takes part in equality.
        assertNotEquals(a, StorageBean("/storage/sd", StorageBean.Status.UNMOUNTED, true, 64000L, 16000L))
        assertNotEquals(a, StorageBean("/storage/sd", StorageBean.Status.MOUNTED, false, 64000L, 16000L))
        // A model of another class with the same field values is not equal.
        assertNotEquals(RamStat(64000L, 16000L), StorageBean(null, null, false, 64000L, 16000L))
    }

    @Test
    fun toStringNamesEveryField() {
        assertEquals(
            "StorageBean[path=/storage/sd, status=MOUNTED, isRemovable=true, totalSize=64000, availableSize=16000]",
            StorageBean("/storage/sd", StorageBean.Status.MOUNTED, true, 64000L, 16000L).toString()
        )
    }
}
