package com.torlavio.sdk.ad.mimo.v2;

import android.view.Gravity;

/** The native banner, at the bottom. */
public class NativeBannerAd extends NativeAd {
    public NativeBannerAd(String[] idList, String type) {
        // 80 dp tall, full width, at the bottom of the Activity.
        super(idList, type, Gravity.BOTTOM, 80);
    }
}
