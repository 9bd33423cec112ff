/*
 * Stand-in for the ad network's SDK: a native template ad, shown as a green panel in its
 * container; a tap on it closes it.
 */
package com.xiaomi.ad.mediation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MMAdTemplate extends MMAd {
    public MMAdTemplate(Context context, String posId) {
        super(context, posId, 0xFF43A047);
    }

    public void show(ViewGroup container, final AdListener listener) {
        View panel = panel(context, null, null);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
                listener.onAdClosed();
            }
        });
        attach(container, panel);
        listener.onAdShown();
    }
}
