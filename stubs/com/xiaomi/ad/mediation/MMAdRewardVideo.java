/*
 * Stand-in for the ad network's SDK: a reward video, a red full-screen placeholder whose reward
 * is earned when it has been shown and is then closed; show it with a RewardListener.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdRewardVideo extends MMAdFullScreenInterstitial {
    public interface RewardListener extends AdListener {
        void onAdReward();
    }

    public MMAdRewardVideo(Activity activity, String posId) {
        super(activity, posId, 0xFFE53935);
    }

    @Override
    protected void onClosed(AdListener listener) {
        if (listener instanceof RewardListener) {
            ((RewardListener) listener).onAdReward();
        }
        listener.onAdClosed();
    }
}
