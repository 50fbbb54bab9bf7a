/*
 * Reads every setting once into public fields at construction, so the fields are a snapshot. A
 * later write through prefs changes the stored value but not the field, and setting a field stores
 * nothing until a caller writes the key. The static instance is what the three getters return, and
 * it must be assigned before they are used. The archive list is written here only, as serialized
 * Java objects encoded to Base64 text.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.quavilio.apkextractor.App;

/**
 * The app's persisted settings, loaded from the default preferences at creation. Callers change a
 * field and store it with {@link #saveInt} or their own editor.
 */
public class AppSettings {

    /**
     * Null until assigned; AdsTest assigns a new AppSettings after editing preferences so that the
     * new values are read.
     */
    public static AppSettings instance;

    /**
     * Opened by name as the package name plus "_preferences" in private mode, which is the file
     * the default preferences use.
     */
    public final SharedPreferences prefs;

    public boolean adsRemoved;
    public boolean purchasesUnlocked;
    public boolean showOnboarding;
    public int launchCounter;
    public int donate1Counter;
    public int donate3Counter;
    public int donate5Counter;
    public int donate10Counter;
    public int donate15Counter;
    public int donate30Counter;
    public int donate50Counter;
    public int donate100Counter;
    /** The installed-apps list's choice in the sort dialog (0, 1 or 2). */
    public int appListMode;
    /** The archives list's choice in the sort dialog (0, 1 or 2). */
    public int archiveListMode;
    /** 1 ascending, -1 descending. */
    public int sortOrder;

    public AppSettings() {
        // App.instance must already be set when this runs, or this line fails with a
        // NullPointerException.
        prefs = App.instance.getSharedPreferences(App.instance.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        adsRemoved = prefs.getBoolean("REMOVE_ADS", false);
        purchasesUnlocked = prefs.getBoolean("PREF_DEBUG_PURCHASES", false);
        // Defaults when a key is absent: onboarding shown, sort order 1 (ascending), and
        // everything else false or 0.
        showOnboarding = prefs.getBoolean("PREF_SHOW_ONBOARDING", true);
        launchCounter = prefs.getInt("PREF_APP_LAUNCH_COUNTER", 0);
        donate1Counter = prefs.getInt("PREF_DONATE_1_DOLLAR_COUNTER", 0);
        donate3Counter = prefs.getInt("PREF_DONATE_3_DOLLARS_COUNTER", 0);
        donate5Counter = prefs.getInt("PREF_DONATE_5_DOLLARS_COUNTER", 0);
        donate10Counter = prefs.getInt("PREF_DONATE_10_DOLLARS_COUNTER", 0);
        donate15Counter = prefs.getInt("PREF_DONATE_15_DOLLARS_COUNTER", 0);
        donate30Counter = prefs.getInt("PREF_DONATE_30_DOLLARS_COUNTER", 0);
        donate50Counter = prefs.getInt("PREF_DONATE_50_DOLLARS_COUNTER", 0);
        donate100Counter = prefs.getInt("PREF_DONATE_100_DOLLARS_COUNTER", 0);
        appListMode = prefs.getInt("PREF_APP_LIST_MODE", 0);
        archiveListMode = prefs.getInt("PREF_ARCHIVE_LIST_MODE", 0);
        sortOrder = prefs.getInt("PREF_SORT_ORDER", 1);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public static AppSettings get() {
        return instance;
    }

    public static AppSettings instance() {
        return instance;
    }

    /**
     * apply stores asynchronously and leaves the matching field alone, so a caller must update
     * both; value comes before key.
     */
    public void saveInt(int value, String key) {
        prefs.edit().putInt(key, value).apply();
    }

    /** Stores the archive list as the controller reads it back: a serialized list in Base64. */
    public void saveArchives(List<?> archives) {
        // Copying into an ArrayList gives writeObject a serializable list whatever List type is
        // passed. Each element must itself be serializable, or the write fails and surfaces as
        // IllegalStateException.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(archives));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The bytes are read only after try-with-resources has closed, and so flushed, the object
        // stream; reading them inside the block could miss buffered data.
        prefs.edit().putString("PREF_ARCHIVE_LIST", Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
    }

    // Other names the callers give the same values.

    public boolean isRemoveAds() { return adsRemoved; }
    /**
     * Only the field changes; REMOVE_ADS stays as stored until some caller writes it.
     */
    public void setRemoveAds(boolean value) { adsRemoved = value; }
    public boolean getAdsDisabled() { return adsRemoved; }
    public boolean getDebugMode() { return purchasesUnlocked; }
    public boolean isDebugPurchases() { return purchasesUnlocked; }
    public void setDebugPurchases(boolean value) { purchasesUnlocked = value; }
    /**
     * getSortType and getSortField return the two lists' modes, not sortOrder.
     */
    public int getSortType() { return appListMode; }
    public int getSortField() { return archiveListMode; }
    public int getDonate1_5Count() { return donate1Counter; }
    public int getDonate3Count() { return donate3Counter; }
    public int getDonate5Count() { return donate5Counter; }
    public int getDonate10Count() { return donate10Counter; }
    public int getDonate15Count() { return donate15Counter; }
    public int getDonate30Count() { return donate30Counter; }
    public int getDonate50Count() { return donate50Counter; }
    public int getDonate100Count() { return donate100Counter; }
}
