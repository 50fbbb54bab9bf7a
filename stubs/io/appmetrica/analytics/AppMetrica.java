// Stand-in for the AppMetrica analytics SDK (not available here): it records and sends nothing.
package io.appmetrica.analytics;

import android.app.Application;
import android.content.Context;

/**
 * Activation and auto tracking only check their arguments, as the real calls would reject
 * missing ones; no event is recorded or sent.
 */
public final class AppMetrica {

    private AppMetrica() {
    }

    public static void activate(Context context, AppMetricaConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("AppMetrica.activate needs a context and a config");
        }
    }

    public static void enableActivityAutoTracking(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("AppMetrica.enableActivityAutoTracking needs the application");
        }
    }
}
