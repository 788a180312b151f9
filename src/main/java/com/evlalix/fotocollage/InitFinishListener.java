/*
 * Mediation init callback that only logs the network type followed by initFinish, and ignores the
 * error code.
 */
package com.evlalix.fotocollage;

import ads.MediationInitListener;

import util.LogUtil;

class InitFinishListener implements MediationInitListener {

    InitFinishListener(FotoCollageApp fotoCollageApp) {
    }

    @Override
    public void onInitialized(String networkType, int error) {
        LogUtil.v(0, "FotoCollageApp", networkType + "initFinish");
    }
}
