/*
 * Starts the ads in order: AdCtrl first reads its settings from the params, then initialises, and
 * the ads are created only if that init succeeds. The flag getters forward to AdCtrl.
 */
package com.torlavio.sdk.gg;

import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.ad.mimo.v2.AdCtrl;

/**
 * The ad plug-in's entry: MARSDK.init starts it, and the in/out control asks it for the flags.
 */
public class MARGg {
    private static MARGg instance;

    public static MARGg getInstance() {
        if (instance == null) {
            instance = new MARGg();
        }
        return instance;
    }

    public void init(SDKParams sdkParams) {
        AdCtrl.Inst().parseParams(sdkParams);
        AdCtrl.Inst().init(new AdCtrl.InitListener() {
            @Override
            public void init(boolean succ) {
                // On failure no ad is created, and nothing here tries again.
                if (succ) {
                    AdCtrl.Inst().initAd();
                }
            }
        });
    }

    public boolean getIntersFlag() {
        return AdCtrl.Inst().getIntersFlag();
    }

    public boolean getNativeIntersFlag() {
        return AdCtrl.Inst().getNativeIntersFlag();
    }
}
