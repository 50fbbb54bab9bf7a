/*
 * Builds a lookup table from each StorageBean.Status ordinal to a fixed index from 1 to 3, so that
 * switches can branch on stable numbers. Ordinals that are not listed stay 0.
 */
package app.ui;

import ru.quavilio.apkextractor.model.StorageBean;

// Maps StorageBean.Status ordinals to switch case indices
public abstract class StorageStatusMap
{
    public static final int[] $SwitchMap$ru$androidtools$apkextractor$model$StorageBean$Status;

    static {
        int[] map = new int[StorageBean.Status.values().length];
        // Each entry has its own try, so a status constant missing at run time leaves only that
        // slot at 0 and does not stop the class from loading.
        try {
            map[StorageBean.Status.MOUNTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[StorageBean.Status.UNMOUNTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[StorageBean.Status.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$ru$androidtools$apkextractor$model$StorageBean$Status = map;
    }
}
