package com.torlavio.sdk;

import android.content.Intent;

/**
 * The game Activity's lifecycle as MARSDK hands it on; each step does nothing until overridden.
 */
public class ActivityCallbackAdapter {
    public void onCreate() {}
    public void onPause() {}
    public void onResume() {}
    public void onDestroy() {}
    /**
     * MARSDK.onActivityResult forwards the Activity's own three arguments unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
