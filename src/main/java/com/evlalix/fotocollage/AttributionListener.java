/*
 * Receives attribution callbacks from the AppsFlyer SDK and only logs them. Each success callback
 * writes one verbose line per attribute key and value, and each failure callback logs its error
 * text.
 */
package com.evlalix.fotocollage;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

import util.LogUtil;

class AttributionListener implements AppsFlyerConversionListener {

    /**
     * The app argument is accepted but not stored, and the listener keeps no state of its own.
     */
    AttributionListener(FotoCollageApp fotoCollageApp) {
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> map) {
        // Each value is looked up by its key and joined into the message, so a null value logs as
        // the text null.
        for (String attrName : map.keySet()) {
            LogUtil.v(0, "FotoCollageApp", "attribute: " + attrName + " = " + map.get(attrName));
        }
    }

    @Override
    public void onConversionDataFail(String errorInfo) {
        LogUtil.v(0, "FotoCollageApp", "error getting conversion data: " + errorInfo);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {

        for (String attrName : map.keySet()) {
            LogUtil.v(0, "FotoCollageApp", "attribute: " + attrName + " = " + map.get(attrName));
        }

    }

    @Override
    public void onAttributionFailure(String errorInfo) {
        LogUtil.v(0, "FotoCollageApp", "error onAttributionFailure : " + errorInfo);

    }
}
