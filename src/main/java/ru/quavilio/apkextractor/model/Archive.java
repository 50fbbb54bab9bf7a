/*
 * Serializable record of one extracted archive: an id, an MD5 string, a creation time and the
 * AppInfo it came from. Equality, hashing and toString go through toArray, as in the other models,
 * so equality also depends on AppInfo.equals.
 */
package ru.quavilio.apkextractor.model;

import base.Model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public final class Archive extends Model implements Serializable {

    private static final long serialVersionUID = 1002L;
    private final String id;
    private final String md5;
    private final long createTime;
    private final AppInfo appInfo;

    public Archive(String id, String md5, long createTime, AppInfo appInfo) {
        this.id = id;
        this.md5 = md5;
        this.createTime = createTime;
        this.appInfo = appInfo;
    }
    
    /**
     * The field order here must match the names string in toString, which pairs them by index.
     */
    public final Object[] toArray() {
        return new Object[] {  id, md5, createTime, appInfo };
    }

    public AppInfo appInfo() {
        return this.appInfo;
    }

    public long createTime() {
        return this.createTime;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj != null && Archive.class == obj.getClass()
                && Arrays.equals(this.toArray(), ((Archive) obj).toArray());
    }

    public String getFormattedCreateTime() {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // The long is boxed and formatted as milliseconds since the epoch in the default time
        // zone; for example, 0 becomes "1970-01-01 00:00:00" under UTC. A new formatter per call
        // means no SimpleDateFormat instance is shared across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(this.createTime);
    }
    @Override
    public final int hashCode() {
        return Arrays.hashCode(toArray()) * 31 + Archive.class.hashCode();
    }

    public String id() {
        return this.id;
    }

    public String md5() {
        return this.md5;
    }

    @Override
    public final String toString() {
        Object[] variables = toArray();
        String[] names = "id;md5;createTime;appInfo".isEmpty() ? new String[0] : "id;md5;createTime;appInfo".split(";");
        StringBuilder sb = new StringBuilder("Archive[");
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]);
            sb.append("=");
            sb.append(variables[i]);
            if (i != names.length -1) sb.append(", ");
        }
        return sb.append("]").toString();
    }
	
}
