package com.torlavio.sdk.platform;

import android.text.TextUtils;

import com.torlavio.sdk.IAction;
import com.torlavio.sdk.INetworkTimeListener;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Services that the plug-ins share: custom events for the action plug-in, and the network time.
 */
public class MARPlatform {
    private static MARPlatform instance;

    public static MARPlatform getInstance() {
        if (instance == null) {
            instance = new MARPlatform();
        }
        return instance;
    }

    /**
     * This does nothing before MARSDK.init or when the plug-in does not support customEvent.
     */
    public void UmCustomEvent(String eventName, SDKParams params) {
        IAction action = MARSDK.getInstance().getAction();
        if (action != null && action.isSupportMethod("customEvent")) {
            action.customEvent(eventName, params);
        }
    }

    /**
     * Reports the Date header of the address in NETWORK_TIME_URL through onSuccess, on the main
     * thread. With no address, a failed request or no date, the local time goes to onFail.
     */
    public void getNetworkTime(final INetworkTimeListener listener) {
        // The params are needed here, so onAppCreate must have run first.
        String url = MARSDK.getInstance().getSDKParams().getString("NETWORK_TIME_URL");
        if (TextUtils.isEmpty(url)) {
            reportTime(listener, null);
            return;
        }
        Request request = new Request.Builder().url(url).get().build();
        // enqueue runs the request off the calling thread, and its callbacks come on OkHttp's
        // threads, which is why reportTime moves to the main thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reportTime(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // getDate gives null for a missing or unparsable header, which becomes onFail. The
                // status code is not checked, so any response with a Date header counts.
                Date date = response.headers().getDate("Date");
                // Only the header is used, so the response is closed before reporting, which frees
                // its connection.
                response.close();
                reportTime(listener, date);
            }
        });
    }

    /**
     * Each request ends in exactly one of onSuccess or onFail, always on the main thread.
     */
    private void reportTime(final INetworkTimeListener listener, final Date date) {
        MARSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (date != null) {
                    listener.onSuccess(date.getTime());
                } else {
                    listener.onFail(System.currentTimeMillis());
                }
            }
        });
    }
}
