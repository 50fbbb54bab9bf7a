/*
 * Immutable, serializable record of one app's metadata: title, package paths, version, system
 * flag, size in text and numeric form, directories, modification time and target SDK. toArray
 * lists the thirteen fields in declaration order. equals, hashCode and toString all work from that
 * array, so adding a field means updating toArray and the names string in toString together.
 */
package ru.quavilio.apkextractor.model;

import base.Model;

import java.io.Serializable;
import java.util.Arrays;

public final class AppInfo extends Model implements Serializable {

    /**
     * Changing this value makes previously serialized AppInfo objects fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1001L;
    private final String title;
    private final String packageName;
    private final String sourceDir;
    private final String publicSourceDir;
    private final String versionName;
    private final long versionCode;
    private final boolean isSystem;
    private final String size;
    private final long longSize;
    private final String dataDir;
    private final String nativeLibraryDir;
    private final long lastModified;
    private final int targetSdk;

    public AppInfo(String title, String packageName, String sourceDir, String publicSourceDir, String versionName, long versionCode, boolean isSystem, String size, long longSize, String dataDir, String nativeLibraryDir, long lastModified, int targetSdk) {
        this.title = title;
        this.packageName = packageName;
        this.sourceDir = sourceDir;
        this.publicSourceDir = publicSourceDir;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.isSystem = isSystem;
        this.size = size;
        this.longSize = longSize;
        this.dataDir = dataDir;
        this.nativeLibraryDir = nativeLibraryDir;
        this.lastModified = lastModified;
        this.targetSdk = targetSdk;
    }
    /**
     * The order here is a contract: toString pairs these entries with its names string by index,
     * so both must list the fields in the same order.
     */
    public final Object[] toArray() {
        return new Object[] {  title, packageName, sourceDir, publicSourceDir, versionName, versionCode, isSystem, size, longSize, dataDir, nativeLibraryDir, lastModified, targetSdk };
    }
    public String dataDir() {
        return this.dataDir;
    }
    @Override
    public final boolean equals(Object obj) {
        // Requires an exact class match, then compares element by element; boxed numbers and
        // booleans compare by value, and a null string matches only null.
        return obj != null && AppInfo.class == obj.getClass()
                && Arrays.equals(this.toArray(), ((AppInfo) obj).toArray());
    }
    @Override
    public final int hashCode() {
        // Adding the Class hash keeps equal records hashing equally, but Class uses identity
        // hashing, so the value differs between processes and must not be persisted.
        return Arrays.hashCode(toArray()) * 31 + AppInfo.class.hashCode();
    }
    public boolean isSystem() {
        return this.isSystem;
    }
    public long lastModified() {
        return this.lastModified;
    }
    public long longSize() {
        return this.longSize;
    }
    public String nativeLibraryDir() {
        return this.nativeLibraryDir;
    }
    public String packageName() {
        return this.packageName;
    }
    public String publicSourceDir() {
        return this.publicSourceDir;
    }
    public String size() {
        return this.size;
    }
    public String sourceDir() {
        return this.sourceDir;
    }
    public int targetSdk() {
        return this.targetSdk;
    }
    public String title() {
        return this.title;
    }
    @Override
    public final String toString() {
        Object[] variables = toArray();
        String[] names = "title;packageName;sourceDir;publicSourceDir;versionName;versionCode;isSystem;size;longSize;dataDir;nativeLibraryDir;lastModified;targetSdk".isEmpty() ? new String[0] : "title;packageName;sourceDir;publicSourceDir;versionName;versionCode;isSystem;size;longSize;dataDir;nativeLibraryDir;lastModified;targetSdk".split(";");
        StringBuilder sb = new StringBuilder("AppInfo[");
        // Each name=value pair is followed by ", " except the last one, so the output ends "...,
        // lastModified=<value>, targetSdk=<value>]".
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]);
            sb.append("=");
            sb.append(variables[i]);
            if (i != names.length -1) sb.append(", ");
        }
        return sb.append("]").toString();
    }

    public long versionCode() {
        return this.versionCode;
    }
    public String versionName() {
        return this.versionName;
    }
}
