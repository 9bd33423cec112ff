package com.torlavio.sdk.gg.control;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;

/**
 * The switches for the ad shown on return to the app, read from the SDK params; an absent key
 * reads as false or empty.
 */
public class MggControl {
    private static MggControl instance;

    public static MggControl getInstance() {
        if (instance == null) {
            instance = new MggControl();
        }
        return instance;
    }

    /**
     * The params are read on every call, so onAppCreate must have run first or params() is null.
     */
    private SDKParams params() {
        return MARSDK.getInstance().getSDKParams();
    }

    public boolean getInOutControlPass() {
        return params().getBoolean("MGG_INOUT_CONTROL_PASS");
    }

    public String getInOutType() {
        String type = params().getString("MGG_INOUT_TYPE");
        // An absent key gives "", so callers can compare the type without a null check.
        return type == null ? "" : type;
    }

    public boolean getSplashEable() {
        return params().getBoolean("MGG_SPLASH_ENABLE");
    }

    public boolean getIntersEable() {
        return params().getBoolean("MGG_INTERS_ENABLE");
    }

    public boolean getNativeIntersEable() {
        return params().getBoolean("MGG_NATIVE_INTERS_ENABLE");
    }
}
