package com.torlavio.sdk.ad.mimo.v2;

import android.view.Gravity;

/** The native big ad, over the middle. */
public class NativeBigAd extends NativeAd {
    public NativeBigAd(String[] idList, String type) {
        // 300 dp tall, full width, centred on the screen.
        super(idList, type, Gravity.CENTER, 300);
    }
}
