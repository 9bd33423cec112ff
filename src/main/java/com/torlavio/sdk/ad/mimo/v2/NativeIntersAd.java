package com.torlavio.sdk.ad.mimo.v2;

import android.view.Gravity;

/** The native interstitial, over the middle. */
public class NativeIntersAd extends NativeAd {
    public NativeIntersAd(String[] idList, String type) {
        // 250 dp tall, full width, centred on the screen.
        super(idList, type, Gravity.CENTER, 250);
    }
}
