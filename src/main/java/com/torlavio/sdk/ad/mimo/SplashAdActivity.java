/*
 * Shows the splash ad in a full-screen container that this Activity owns. The caller sets the
 * static splashPosId before starting the Activity and reads the result once it finishes. A skip, a
 * dismissal and a load error all go through close, so any one of them ends the Activity; a shown
 * ad only logs.
 */
package com.torlavio.sdk.ad.mimo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdSplash;

/**
 * Shows the splash ad for splashPosId full screen; when it is dismissed, skipped or fails, sets
 * result 1001 and finishes.
 */
public class SplashAdActivity extends Activity {
    /**
     * Read only in onCreate, so a change takes effect at the next start.
     */
    public static String splashPosId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        new MMAdSplash(this, splashPosId).load(container, new MMAdSplash.SplashListener() {
            @Override
            public void onAdShown() {
                Log.d("MARSDK-MimoAd", "splash ad shown");
            }

            @Override
            public void onAdSkipped() {
                close();
            }

            @Override
            public void onAdDismissed() {
                close();
            }

            @Override
            public void onAdLoadError(MMAdError error) {
                Log.d("MARSDK-MimoAd", "splash ad failed: " + error.errorMessage);
                close();
            }
        });
    }

    private void close() {
        // The same code comes back for every ending, so the caller can't tell a shown ad from a
        // failed one.
        setResult(1001);
        finish();
    }
}
