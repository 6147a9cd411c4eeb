/*
 * Initializes AppPreferences and then AdManager once per process start, before any activity of the
 * app is created.
 */
package com.pribelio.videotomp3.videotrimmer;

import android.app.Application;

import com.pribelio.videotomp3.videotrimmer.ads.AdManager;
import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.init(this);
        AdManager.init(this);
    }
}
