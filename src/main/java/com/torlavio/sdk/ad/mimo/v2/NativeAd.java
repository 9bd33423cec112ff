package com.torlavio.sdk.ad.mimo.v2;

import android.app.Activity;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdTemplate;

/** The native formats: the ad network's template ad, each at its own place and height. */
abstract class NativeAd extends ViewAd {
    /**
     * ViewAd turns heightDp into pixels at each show.
     */
    NativeAd(String[] idList, String type, int gravity, int heightDp) {
        super(idList, type, gravity, heightDp);
    }

    @Override
    protected MMAd newAd(Activity activity, String id) {
        return new MMAdTemplate(activity, id);
    }

    @Override
    protected void showAd(ViewGroup container, MMAd.AdListener listener) {
        ((MMAdTemplate) ad).show(container, listener);
    }
}
