/*
 * Immutable description of one storage volume: path, mount status, removability, and total and
 * available size, with used space derived as their difference. toArray feeds equals, hashCode and
 * toString, so the field order there and in the names string must stay aligned.
 */
package ru.quavilio.apkextractor.model;

import base.Model;

import java.util.Arrays;

/**
 * Storage device bean
 * <br> This class represents a storage device.
 * It contains information such as path, status, whether it is removable and its total and available size.
 */
public final class StorageBean extends Model {

    /**
     * Storage status enum
     * <br> This enum represents the status of a storage device.
     */
    public enum Status {
        UNMOUNTED,
        MOUNTED,
        UNKNOWN
    }

    private final String path;
    private final Status status;
    private final boolean isRemovable;
    private final long totalSize;
    private final long availableSize;

    /**
     * Values are stored as given; nothing checks that availableSize is at most totalSize, or that
     * path and status are non-null.
     */
    public StorageBean(String path, Status status, boolean isRemovable, long totalSize, long availableSize) {
        this.path = path;
        this.status = status;
        this.isRemovable = isRemovable;
        this.totalSize = totalSize;
        this.availableSize = availableSize;
    }

    public final Object[] toArray() {
        return new Object[] {  path, status, isRemovable, totalSize, availableSize };
    }

    public long availableSize() {
        return this.availableSize;
    }

    @Override
    public final boolean equals(Object obj) {
        // Status is an enum, so it compares by identity; a null path or status equals only another
        // null in the same slot.
        return obj != null && StorageBean.class == obj.getClass()
                && Arrays.equals(this.toArray(), ((StorageBean) obj).toArray());
    }

    public long getUsed() {
        // For example, totalSize 64000 and availableSize 16000 give 48000, in the same unit as the
        // inputs.
        return totalSize - availableSize;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(toArray()) * 31 + StorageBean.class.hashCode();
    }

    public boolean isRemovable() {
        return this.isRemovable;
    }

    public String path() {
        return this.path;
    }

    public Status status() {
        return this.status;
    }

    @Override
    public final String toString() {
        Object[] variables = toArray();
        // The split yields five names, which are matched by index to the five toArray values.
        String[] names = "path;status;isRemovable;totalSize;availableSize".isEmpty() ? new String[0] : "path;status;isRemovable;totalSize;availableSize".split(";");
        StringBuilder sb = new StringBuilder("StorageBean[");
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]);
            sb.append("=");
            sb.append(variables[i]);
            if (i != names.length -1) sb.append(", ");
        }
        return sb.append("]").toString();
    }

    public long totalSize() {
        return this.totalSize;
    }
}
