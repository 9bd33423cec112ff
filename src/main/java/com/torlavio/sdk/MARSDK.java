/*
 * Holds the SDK's shared state. The Application and params come from onAppCreate, the Activity and
 * action plug-in from init, and there are lists of lifecycle callbacks and result listeners. init
 * passes on the params that onAppCreate saved, so onAppCreate must run first or the ad plug-in
 * gets null. Lifecycle and result calls loop over copies of the lists, so a callback may register
 * another during the loop; one added that way is first called on the next event.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.gg.MARGg;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry point. The game calls onAppCreate from its Application, init from its Activity's
 * onCreate, and forwards the Activity's lifecycle; the plug-ins register their callbacks here.
 */
public class MARSDK {
    private static MARSDK instance;

    private Application application;
    /**
     * Null until init runs; the ad formats show on this Activity.
     */
    private Activity context;
    private SDKParams sdkParams;
    /**
     * Null before init, which is why MARPlatform checks it before sending custom events.
     */
    private IAction action;
    /**
     * Nothing is ever removed, and adding the same callback twice makes it run twice per event.
     */
    private List<ActivityCallbackAdapter> activityCallbacks = new ArrayList<>();
    private List<IMARSDKListener> listeners = new ArrayList<>();

    private MARSDK() {
    }

    public static MARSDK getInstance() {
        if (instance == null) {
            instance = new MARSDK();
        }
        return instance;
    }

    public void onAppCreate(Application application, SDKParams sdkParams) {
        this.application = application;
        this.sdkParams = sdkParams;
        // The tracking SDK starts from the Application, before any Activity exists, with the same
        // params.
        TrackingConversionSDK.getInstance().initSDKInApplication(sdkParams);
    }

    public void init(Activity activity) {
        this.context = activity;
        // Each init call builds a new action that replaces the previous one.
        this.action = new TrackingConversion(activity);
        // Uses the params stored by onAppCreate; if that call was skipped, they are null here.
        MARGg.getInstance().init(sdkParams);
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public IAction getAction() {
        return action;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallbacks.add(callback);
    }

    public void setSDKListener(IMARSDKListener listener) {
        listeners.add(listener);
    }

    public void onResult(int code, String msg) {
        // Iterating a copy avoids a ConcurrentModificationException when a listener adds another
        // during the call.
        for (IMARSDKListener listener : new ArrayList<>(listeners)) {
            listener.onResult(code, msg);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void onPause() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onPause();
        }
    }

    public void onResume() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onResume();
        }
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
