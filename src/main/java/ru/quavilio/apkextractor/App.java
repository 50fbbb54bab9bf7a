/*
 * Application entry point that records itself as the static instance, starts AppMetrica analytics
 * with activity auto-tracking, and creates the AppSettings singleton if none exists yet.
 */
package ru.quavilio.apkextractor;

import android.app.Application;

import executors.AppExecutors;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import settings.AppSettings;

public class App extends Application {

    public static final AppExecutors utils = new AppExecutors();
    /**
     * executors and imageLoader refer to the same AppExecutors object as utils, so all three names
     * reach one shared object.
     */
    public static final AppExecutors executors = utils;
    public static final AppExecutors imageLoader = utils;
    public static App instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;

        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        AppMetrica.activate(getApplicationContext(), config);
        AppMetrica.enableActivityAutoTracking(this);
        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings();
        }
    }
}
