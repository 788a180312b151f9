/*
 * Static entry points forward each call to one SdkController built when the class loads, so all
 * callers share its initialization state.
 */
package sdk.core;

import android.content.Context;

public final class SdkFacade {
	static private SdkController controller;


	static {
		controller = new SdkController();
	}

	public static boolean initialize(String appId, Context context) {
		// Repeat calls still reach the controller, but only the first one initializes anything.
		controller.initialize(context.getApplicationContext());
		return true;
	}

	public static String getVersion() {
		return controller.getVersion();
	}

	public static boolean isInitialized(){
		return controller.isInitialized();
	}

	public static boolean isSupported(String param){
		return controller.isSupported(param);
	}
}
