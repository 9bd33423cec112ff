/*
 * Places the banner in a 50 dp strip. setShowPos only changes gravity, which ViewAd reads when
 * doShow builds the container, so the change applies from the next show.
 */
package com.torlavio.sdk.ad.mimo.v2;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdBanner;

/** The banner: at the bottom for position 0, at the top for 1. */
public class BannerAd extends ViewAd {
    public BannerAd(String[] idList, String type) {
        super(idList, type, Gravity.BOTTOM, 50);
    }

    public void setShowPos(int pos) {
        // Any value other than 1, including 0 or 2, means the bottom.
        gravity = pos == 1 ? Gravity.TOP : Gravity.BOTTOM;
    }

    @Override
    protected MMAd newAd(Activity activity, String id) {
        return new MMAdBanner(activity, id);
    }

    @Override
    protected void showAd(ViewGroup container, MMAd.AdListener listener) {
        ((MMAdBanner) ad).show(container, listener);
    }
}
