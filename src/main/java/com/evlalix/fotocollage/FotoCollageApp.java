/*
 * Application entry point that sets up multidex, the ad mediation layer and AppsFlyer attribution
 * once per process. onCreate runs the SafeDK hook before super.onCreate. It then initializes ads
 * with the "max" network and an init listener, and registers and starts AppsFlyer with the
 * attribution listener. Next it creates the app-open manager singleton, and finally it creates an
 * app-open ad and logs an OpenApp event on it.
 */
package com.evlalix.fotocollage;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.evlalix.fotocollage.advert.AppOpenManager;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import ads.AdManager;

public class FotoCollageApp extends MultiDexApplication {

    public FotoCollageApp() {
    }

    /**
     * Installing multidex here, before onCreate, lets classes in secondary dex files load during
     * application startup.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/evlalix/fotocollage/FotoCollageApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        MultiDex.install(this);
        AdManager.initialize(FotoCollageApp.this,
                "max",
                new InitFinishListener(FotoCollageApp.this));

        //=====Appsflyer========
        AppsFlyerConversionListener conversionListener = new AttributionListener(FotoCollageApp.this);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, FotoCollageApp.this);
        AppsFlyerLib.getInstance().start(this);
        AppOpenManager.getInstance(FotoCollageApp.this);
        AdManager.createAppOpenAd(FotoCollageApp.this, AdManager.getAppOpenAdUnitId(), null).logEvent("OpenApp");
    }
}
