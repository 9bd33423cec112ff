/*
 * Shows the loaded full-screen ad on MARSDK's Activity and turns its callbacks into the base
 * class's onShow and onHide and the onReward hook. Subclasses change only the ad built by newAd or
 * the reward hook, and keep this doShow.
 */
package com.torlavio.sdk.ad.mimo.v2;

import android.app.Activity;

import com.torlavio.sdk.MARSDK;
import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.MMAdRewardVideo;

/** The interstitial, and the steps that the other full-screen formats share with it. */
public class IntersAd extends MimoAdInst {
    public IntersAd(String[] idList, String type) {
        super(idList, type);
    }

    @Override
    protected MMAd newAd(Activity activity, String id) {
        return new MMAdFullScreenInterstitial(activity, id);
    }

    @Override
    protected void doShow() {
        ((MMAdFullScreenInterstitial) ad).show(MARSDK.getInstance().getContext(),
                new MMAdRewardVideo.RewardListener() {
                    @Override
                    public void onAdShown() {
                        onShow(true);
                    }

                    @Override
                    public void onAdClosed() {
                        onHide();
                    }

                    @Override
                    public void onAdReward() {
                        onReward();
                    }
                });
    }

    /**
     * Empty here, so an interstitial's reward callback has no effect; RewardVideoAd overrides it.
     */
    protected void onReward() {
    }
}
