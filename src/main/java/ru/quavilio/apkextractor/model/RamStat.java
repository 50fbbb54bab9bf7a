/*
 * Immutable pair of total and available RAM, with used memory derived from them. Equality, hashing
 * and toString run over toArray, as in the other models. Unlike AppInfo and Archive, it is not
 * Serializable.
 */
package ru.quavilio.apkextractor.model;

import base.Model;

import java.util.Arrays;

/**
 * Bean represents ram status
 */
public final class RamStat extends Model {

    private final long total;
    private final long available;

    public RamStat(long total, long available) {
        this.total = total;
        this.available = available;
    }

    public final Object[] toArray() {
        return new Object[] {  total, available };
    }

    /**
     * Value of available ram
     * @return available ram in bytes
     */
    public long available() {
        return this.available;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj != null && RamStat.class == obj.getClass()
                && Arrays.equals(this.toArray(), ((RamStat) obj).toArray());
    }

    /**
     * Value of ram used
     * @return ram used in byte
     */
    public long getUsed() {
        // For example, total 8000 and available 3000 give 5000. Nothing checks that available does
        // not exceed total, so such input yields a negative result.
        return this.total - this.available;
    }

    @Override
    public final int hashCode() {
        // The Class hash uses identity hashing, so results are stable only within one process.
        return Arrays.hashCode(toArray()) * 31 + RamStat.class.hashCode();
    }

    /**
     * Value of total ram
     * @return total ram in byte
     */
    public long total() {
        return this.total;
    }

    @Override
    public final String toString() {
        Object[] variables = toArray();
        String[] names = "total;available".isEmpty() ? new String[0] : "total;available".split(";");
        StringBuilder sb = new StringBuilder("RamStat[");
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]);
            sb.append("=");
            sb.append(variables[i]);
            if (i != names.length -1) sb.append(", ");
        }
        return sb.append("]").toString();
    }
}
