/*
 * Adapts the generic action interface to the tracking singleton by reading named values out of
 * SDKParams and forwarding them. The constructor initializes the tracking SDK and starts the
 * play-time check. Each callback then passes its values to the matching singleton method, and
 * createRole and enterGame forward nothing.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.util.Log;

public class TrackingConversion implements IAction {

    /**
     * initSDK only takes effect if parseSDKParams, through initSDKInApplication, already stored a
     * non-empty TRACKING_APPKEY. The game-time check below runs either way.
     */
    public TrackingConversion(Activity activity) {
        TrackingConversionSDK.getInstance().initSDK();
        TrackingConversionSDK.getInstance().reportEventByUserGameTime();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Returns true for every method name, including the callbacks whose bodies here forward
        // nothing.
        return true;
    }

    @Override
    public void register(SDKParams sdkParams) {
        TrackingConversionSDK.getInstance().Register(sdkParams);
    }

    @Override
    public void login(SDKParams sdkParams) {
        TrackingConversionSDK.getInstance().Login(sdkParams);
    }

    @Override
    public void createRole(SDKParams sdkParams) {
        // TrackingIO 无创建角色上报
    }

    @Override
    public void enterGame(SDKParams sdkParams) {
        // TrackingIO 无进入游戏上报
    }

    @Override
    public void levelUp(SDKParams sdkParams) {
        int levelup = sdkParams.getInt("levelup");
        TrackingConversionSDK.getInstance().levelup(levelup);
    }

    @Override
    public void task(SDKParams sdkParams) {
        // Only the first key found in the order startLevel, failLevel, finishLevel is forwarded.
        // For example, params holding both startLevel and finishLevel report only the start.
        if (sdkParams.contains("startLevel")) {
            String startLevel = sdkParams.getString("startLevel");
            TrackingConversionSDK.getInstance().startLevel(startLevel);
        } else if (sdkParams.contains("failLevel")) {
            String failLevel = sdkParams.getString("failLevel");
            TrackingConversionSDK.getInstance().failLevel(failLevel);
        } else if (sdkParams.contains("finishLevel")) {
            String finishLevel = sdkParams.getString("finishLevel");
            TrackingConversionSDK.getInstance().finishLevel(finishLevel);
        }
    }

    @Override
    public void buy(SDKParams sdkParams) {
        String goodsId = sdkParams.getString("targetID");
        // The int amount widens to the double parameter of buy.
        int count = sdkParams.getInt("targetCount");
        int amount = sdkParams.getInt("amount");
        TrackingConversionSDK.getInstance().buy(goodsId, count, amount);
    }

    @Override
    public void purchase(SDKParams sdkParams) {
        Log.w("MARSDK", "purchase: ");
        // Null params, or params with an empty config map, are logged and dropped, so pay never
        // runs with nothing to read.
        if (sdkParams == null || sdkParams.getConfings().size() <= 0) {
            Log.w("MARSDK", "login: params is null,not report");
        } else {
            TrackingConversionSDK.getInstance().pay(sdkParams);
        }
    }

    @Override
    public void customEvent(String eventName, SDKParams sdkParams) {
        // Null params become a null map, which customEvent reports as a bare event name without
        // attributes.
        TrackingConversionSDK.getInstance()
                .customEvent(eventName, sdkParams == null ? null : sdkParams.getConfings());
    }

}
