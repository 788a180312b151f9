/*
 * Starts the app process. onCreate logs, notifies DexBridge, and then hands off to the static
 * runOnCreate. runOnCreate runs the framework onCreate, installs MultiDex, and starts the "max" ad
 * manager. It then starts AppsFlyer attribution and app-open ads, and finally sends an OpenApp
 * event through the default network's AdManager.
 */
package com.evlalix.fotocollage;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.evlalix.fotocollage.advert.AdManager;
import com.evlalix.fotocollage.advert.AppOpenManager;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MyApplication extends MultiDexApplication {
	public static void runOnCreate(MyApplication application) {
		// A static method cannot call super.onCreate, so runOnCreate reaches it through the
		// private superOnCreate wrapper.
		application.superOnCreate();
		MultiDex.install(application);

		AdManager.initialize(application, "max", new InitFinishListener(application));

		//*************** AppsFlyer
		AppsFlyerConversionListener conversionListener = new AttributionListener(application);

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, application);
        AppsFlyerLib.getInstance().start(application);

		AppOpenManager.initialize(application);

		AdManager.get(application, AdManager.getDefaultNetwork(), null).handleEvent("OpenApp");
	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lcom/evlalix/fotocollage/MyApplication;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		runOnCreate(this);
	}

	private void superOnCreate() {
		super.onCreate();
	}
}
