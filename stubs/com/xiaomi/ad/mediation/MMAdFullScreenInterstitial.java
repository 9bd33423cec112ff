/*
 * Stand-in for the ad network's SDK: a full-screen interstitial, a purple screen that the user
 * closes with back or its Close button.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class MMAdFullScreenInterstitial extends MMAd {
    public MMAdFullScreenInterstitial(Activity activity, String posId) {
        this(activity, posId, 0xFF8E24AA);
    }

    protected MMAdFullScreenInterstitial(Activity activity, String posId, int color) {
        super(activity, posId, color);
    }

    public void show(Activity activity, final AdListener listener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(panel(activity, "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClosed(listener);
            }
        });
        dialog.show();
        listener.onAdShown();
    }

    protected void onClosed(AdListener listener) {
        listener.onAdClosed();
    }
}
