// Stand-in for AppsFlyer's AppsFlyerLib (not served): nothing is tracked or sent; init and
// startTracking are written to the log (tag AppsFlyer).
package com.appsflyer;

import android.app.Application;
import android.util.Log;

public final class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String devKey, AppsFlyerConversionListener listener) {
        Log.i("AppsFlyer", "init " + devKey);
    }

    public void startTracking(Application application) {
        Log.i("AppsFlyer", "startTracking " + application.getPackageName());
    }
}
