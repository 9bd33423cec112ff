/*
 * Builds on the interstitial's show steps; only the ad type and the reward hook differ.
 */
package com.torlavio.sdk.ad.mimo.v2;

import android.app.Activity;

import com.torlavio.sdk.MARSDK;
import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdRewardVideo;

/** The reward video: the game gets 100 "1" when the reward is earned. */
public class RewardVideoAd extends IntersAd {
    public RewardVideoAd(String[] idList, String type) {
        super(idList, type);
    }

    @Override
    protected MMAd newAd(Activity activity, String id) {
        return new MMAdRewardVideo(activity, id);
    }

    @Override
    protected void onReward() {
        // Every listener registered on MARSDK gets code 100 and data "1", once per reward
        // callback.
        MARSDK.getInstance().onResult(100, "1");
    }
}
