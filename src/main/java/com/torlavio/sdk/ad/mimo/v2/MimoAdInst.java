package com.torlavio.sdk.ad.mimo.v2;

import android.app.Activity;

import com.torlavio.sdk.MARSDK;
import com.xiaomi.ad.mediation.MMAd;
import com.xiaomi.ad.mediation.MMAdError;

/**
 * The load that every format shares: the ad network's ad for one position id, on the game's
 * Activity.
 */
abstract class MimoAdInst extends AdInst {
    protected MMAd ad;

    MimoAdInst(String[] idList, String type) {
        super(idList, type);
    }

    protected abstract MMAd newAd(Activity activity, String id);

    @Override
    protected void doLoad(String code) {
        // Each load replaces the previous ad object, so the show and the hide always act on the
        // latest one.
        ad = newAd(MARSDK.getInstance().getContext(), code);
        ad.load(new MMAd.LoadListener() {
            @Override
            public void onAdLoaded() {
                // onLoad gets null on success and the network's error on failure.
                onLoad(true, null);
            }

            @Override
            public void onAdLoadError(MMAdError error) {
                onLoad(false, error);
            }
        });
    }
}
