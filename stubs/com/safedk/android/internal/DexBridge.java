// Stand-in for SafeDK's com.safedk.android.internal.DexBridge (an ad-monitoring SDK, not served):
// the app-start hook does nothing here.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
