/*
 * Stand-in for the ad network's SDK: a splash ad, an orange panel in its container with a Skip
 * button, dismissed by itself after three seconds.
 */
package com.xiaomi.ad.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class MMAdSplash extends MMAd {
    public interface SplashListener {
        void onAdShown();
        void onAdSkipped();
        void onAdDismissed();
        void onAdLoadError(MMAdError error);
    }

    public MMAdSplash(Context context, String posId) {
        super(context, posId, 0xFFFB8C00);
    }

    public void load(final ViewGroup container, final SplashListener listener) {
        load(new LoadListener() {
            @Override
            public void onAdLoaded() {
                final Handler handler = new Handler(Looper.getMainLooper());
                final Runnable dismiss = new Runnable() {
                    @Override
                    public void run() {
                        destroy();
                        listener.onAdDismissed();
                    }
                };
                attach(container, panel(context, "Skip", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.removeCallbacks(dismiss);
                        destroy();
                        listener.onAdSkipped();
                    }
                }));
                handler.postDelayed(dismiss, 3000);
                listener.onAdShown();
            }

            @Override
            public void onAdLoadError(MMAdError error) {
                listener.onAdLoadError(error);
            }
        });
    }
}
