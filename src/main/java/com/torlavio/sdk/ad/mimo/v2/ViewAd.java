package com.torlavio.sdk.ad.mimo.v2;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torlavio.sdk.MARSDK;
import com.xiaomi.ad.mediation.MMAd;

/**
 * A format that sits in a container of its own on the game's Activity, at gravity: the container
 * is added at the show and removed at the hide or at the ad's own close.
 */
abstract class ViewAd extends MimoAdInst {
    protected int gravity;
    private int heightDp;
    private FrameLayout container;

    ViewAd(String[] idList, String type, int gravity, int heightDp) {
        super(idList, type);
        this.gravity = gravity;
        this.heightDp = heightDp;
    }

    protected abstract void showAd(ViewGroup container, MMAd.AdListener listener);

    @Override
    protected void doShow() {
        Activity activity = MARSDK.getInstance().getContext();
        // Any container that an earlier show left is dropped first, so repeated shows never stack
        // views.
        removeContainer();
        container = new FrameLayout(activity);
        // dp to pixels: 50 dp at density 2.75 gives 137 px, because the cast drops the fraction.
        int height = (int) (heightDp * activity.getResources().getDisplayMetrics().density);
        activity.addContentView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
        showAd(container, new MMAd.AdListener() {
            @Override
            public void onAdShown() {
                onShow(true);
            }

            @Override
            public void onAdClosed() {
                // The ad's own close removes the container too, so a later hide finds nothing to
                // remove.
                removeContainer();
                onHide();
            }
        });
    }

    @Override
    protected void doHide() {
        // ad is still null when a hide comes before any load.
        if (ad != null) {
            ad.destroy();
        }
        removeContainer();
        onHide();
    }

    private void removeContainer() {
        // This can run any number of times: a container never attached or already removed is
        // skipped, and the second call finds null.
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        container = null;
    }
}
