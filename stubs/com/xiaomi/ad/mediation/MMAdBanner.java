/* Stand-in for the ad network's SDK: a banner, shown as a blue panel in its container. */
package com.xiaomi.ad.mediation;

import android.content.Context;
import android.view.ViewGroup;

public class MMAdBanner extends MMAd {
    public MMAdBanner(Context context, String posId) {
        super(context, posId, 0xFF1E88E5);
    }

    public void show(ViewGroup container, AdListener listener) {
        attach(container, panel(context, null, null));
        listener.onAdShown();
    }
}
