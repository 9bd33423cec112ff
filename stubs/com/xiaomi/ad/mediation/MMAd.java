/*
 * Stand-in for the ad network's SDK, which no registry serves: the steps that its ad formats
 * share. It fetches nothing. A load succeeds for a non-empty position id and fails for an empty
 * one, on the main thread; an ad is a plain panel in the format's own colour.
 */
package com.xiaomi.ad.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public abstract class MMAd {
    public interface LoadListener {
        void onAdLoaded();
        void onAdLoadError(MMAdError error);
    }

    public interface AdListener {
        void onAdShown();
        void onAdClosed();
    }

    protected final Context context;
    protected final String posId;
    private final int color;
    private View view;

    protected MMAd(Context context, String posId, int color) {
        this.context = context;
        this.posId = posId;
        this.color = color;
    }

    public void load(final LoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // In this stub only an empty id fails; a real load can also fail for other
                // reasons.
                if (TextUtils.isEmpty(posId)) {
                    listener.onAdLoadError(new MMAdError(-100, "empty position id"));
                } else {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** A panel in this format's colour, with a button showing word at its top right. */
    protected FrameLayout panel(Context context, String word, View.OnClickListener onWord) {
        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundColor(color);
        if (word != null) {
            Button button = new Button(context);
            button.setText(word);
            button.setOnClickListener(onWord);
            panel.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return panel;
    }

    /** Puts the panel into the container, in place of the one shown before. */
    protected void attach(ViewGroup container, View panel) {
        destroy();
        view = panel;
        container.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
