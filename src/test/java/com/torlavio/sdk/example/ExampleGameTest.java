/*
 * Runs a game-shaped Application and Activity under Robolectric. The Application passes tracking
 * and ad params to onAppCreate. The Activity calls init, forwards its pause, resume, destroy and
 * activity-result callbacks to MARSDK, and fetches an OAID. The test sets the Activity up, moves
 * the main looper 6 s forward, runs pause, resume and destroy, then polls the whole Robolectric
 * log until the OAID line appears. It then checks the tracker's init, an interstitial load,
 * exitSdk and the OAID result.
 */
package com.torlavio.sdk.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.reyun.tracking.oaid.OaidFetcher;
import com.reyun.tracking.oaid.OaidListener;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The README's example: a game's Application and Activity doing the host's part of the SDK's
 * start, run under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameTest.GameApplication.class)
public class ExampleGameTest {

    public static class GameApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            Map<String, String> params = new HashMap<>();
            params.put("TRACKING_APPKEY", "example-key");
            params.put("TRACKING_CHANNEL", "example-channel");
            params.put("MIMO_AD_APP_ID", "example-app");
            params.put("MIMO_AD_APP_NAME", "Example Game");
            // The two banner ids are separated by ";".
            params.put("MIMO_AD_BANNER_POS_ID", "banner-1;banner-2");
            params.put("MIMO_AD_POPUP_POS_ID", "inters-1");
            params.put("MIMO_AD_VIDEO_POS_ID", "video-1");
            MARSDK.getInstance().onAppCreate(this, new SDKParams(params));
        }
    }

    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MARSDK.getInstance().init(this);
            // The OAID arrives later through this callback, which is why the test polls for its
            // log line.
            new OaidFetcher(new OaidListener() {
                @Override
                public void onResult(String oaid, boolean fromLookup) {
                    Log.i("ExampleGame", "oaid: " + oaid + " from lookup: " + fromLookup);
                }
            }, this).fetchOaid();
        }

        @Override
        protected void onPause() {
            super.onPause();
            MARSDK.getInstance().onPause();
        }

        @Override
        protected void onResume() {
            super.onResume();
            MARSDK.getInstance().onResume();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            MARSDK.getInstance().onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwarding the result lets the SDK see the splash activity's 1001.
            MARSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void gameRunsTheStart() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Six seconds of looper time let the posted loads and delayed tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        game.pause().resume().destroy();
        String logs = "";
        // The test makes up to 100 tries of 50 ms, about 5 s in all, and rebuilds the full log
        // text on each try. It stops once "oaid: " appears.
        for (int tries = 0; tries < 100 && !logs.contains("oaid: "); tries++) {
            Thread.sleep(50);
            logs = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                logs += item.msg + "\n";
            }
        }
        // Each check passes the whole log as the failure message.
        assertTrue(logs, logs.contains("initWithKeyAndChannelId example-key example-channel\n"));
        assertTrue(logs, logs.contains("ad onLoad [inters] true\n"));
        assertTrue(logs, logs.contains("exitSdk\n"));
        // Under Robolectric, the fetch reports a null OAID with fromLookup true.
        assertTrue(logs, logs.contains("oaid: null from lookup: true\n"));
    }
}
