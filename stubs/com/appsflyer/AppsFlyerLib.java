// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (the served SDK cannot start without the
// install-referrer libraries, which are not served): only the members this app calls. start
// reports an organic install to the conversion listener on the main looper; events are sent
// nowhere.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps only the listener. The dev key, which AppsFlyer needs to identify the app, is dropped
     * here.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.conversionListener = conversionListener;
        return this;
    }

    public void start(Context context) {
        AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(data));
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
