/*
 * Stand-in for the ad network's SDK, which no registry serves: its start succeeds for a non-empty
 * app id and fails otherwise, on the main thread.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static void init(Context context, final String appId, String appName,
                            MIMOAdSdkConfig config, final IMediationConfigInitListener listener) {
        Log.i("MiMoNewSdk", "init " + appId + " " + appName + " debug:" + config.debug
                + " staging:" + config.staging);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    listener.onFailed(-100);
                } else {
                    listener.onSuccess();
                }
            }
        });
    }
}
