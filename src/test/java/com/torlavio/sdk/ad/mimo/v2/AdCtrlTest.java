/*
 * Tests AdCtrl's shared instance against the MMAd class shown here, whose load succeeds on the
 * main looper for a non-empty position id and fails for an empty one. Each test starts the SDK
 * with an id for each format, then checks three things: the load lines logged under MARSDK-MimoAd,
 * the ad containers added to the Activity's content view (read as gravity/height), and the codes
 * handed to the game in results. Further tests cover the splash activity's result, the ad shown
 * when the game returns from a pause, ad events sent to tracking, and the reload and retry rules
 * after a close or a failed load.
 */
package com.torlavio.sdk.ad.mimo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SdkTestCase;
import com.torlavio.sdk.ad.mimo.SplashAdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdCtrlTest extends SdkTestCase {
    private static final String TAG = "MARSDK-MimoAd";
    /**
     * This reference is taken when the test object is built, before freshSdk runs. It stays valid
     * because freshSdk resets AdCtrl's fields in place.
     */
    private final AdCtrl ads = AdCtrl.Inst();

    /** The start with an app id and one id for each format, or the values given instead. */
    private void startAds(String... keyValues) {
        // The defaults come first, and keyValues are appended after them. Because start puts the
        // pairs into a map in order, a repeated key wins; for example,
        // startAds("MIMO_AD_POPUP_POS_ID", "") leaves the interstitial with no id.
        List<String> params = new ArrayList<>(Arrays.asList("MIMO_AD_APP_ID", "app",
                "MIMO_AD_BANNER_POS_ID", "b1", "MIMO_AD_POPUP_POS_ID", "i1", "MIMO_AD_VIDEO_POS_ID", "v1",
                "MIMO_AD_INTER_VIDEO_POS_ID", "iv1", "MIMO_AD_NATIVE_POS_ID", "n1",
                "MIMO_AD_NATIVE_BIG_POS_ID", "nb1"));
        params.addAll(Arrays.asList(keyValues));
        start(params.toArray(new String[0]));
        // 100 ms lets the loads posted on the main looper finish.
        idle(100);
    }

    /** Gravity and height of each ad container on the game's Activity. */
    private String slots() {
        // On a plain Activity, each child of the content view is an ad container. In the listed
        // values, gravity 80 is Gravity.BOTTOM, 48 is Gravity.TOP and 17 is Gravity.CENTER.
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getChildAt(i).getLayoutParams();
            slots.add(lp.gravity + "/" + lp.height);
        }
        return slots.toString();
    }

    private void closeFullScreen() {
        // The latest dialog is the full-screen ad. Dismissing it closes the ad, and idle(0) runs
        // the close callbacks posted for it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        idle(0);
    }

    @Test
    public void adSdkStartLoadsEachFormatsFirstId() {
        startAds();
        List<String> logs = logs(TAG);
        assertTrue(logs.contains("ad sdk init success"));
        // Each line reads [format] :index:id, and index 0 is the first id. The native banner and
        // the native interstitial both load n1.
        for (String load : new String[]{"[inters] :0:i1", "[banner] :0:b1", "[rewardVideo] :0:v1",
                "[intersVideo] :0:iv1", "[nativeBig] :0:nb1", "[nativeBanner] :0:n1", "[nativeInter] :0:n1"}) {
            assertTrue(load, logs.contains("ad load " + load));
        }
        assertTrue(ads.getIntersFlag() && ads.getRewardVideoFlag() && ads.getIntersVideoFlag()
                && ads.getNativeIntersFlag());
    }

    /** A failure reaches every queued listener, and the next init starts the SDK again. */
    @Test
    public void emptyAppIdReportsTheFailureToEveryQueuedListenerAndInitStartsAgain() {
        // An empty app id makes init fail. The listener answers false, and initAd is never
        // reached.
        start("MIMO_AD_APP_ID", "");
        final List<Boolean> answers = new ArrayList<>();
        ads.init(succ -> answers.add(succ));
        idle(100);
        assertEquals("[false]", answers.toString());
        assertFalse(logs(TAG).contains("--initAd--"));
        // After the failure the SDK can be started again: new params with an app id and a second
        // init add two true answers, and the banner loads from b1.
        ads.parseParams(params("MIMO_AD_APP_ID", "app", "MIMO_AD_BANNER_POS_ID", "b1", "MIMO_AD_POPUP_POS_ID", "",
                "MIMO_AD_VIDEO_POS_ID", ""));
        ads.init(succ -> answers.add(succ));
        idle(100);
        assertEquals("[false, true, true]", answers.toString());
        assertTrue(logs(TAG).contains("ad load [banner] :0:b1"));
    }

    @Test
    public void aFirstInitWithNoListenerStartsTheSdk() {
        ads.parseParams(params("MIMO_AD_APP_ID", "app", "MIMO_AD_BANNER_POS_ID", "", "MIMO_AD_POPUP_POS_ID", "",
                "MIMO_AD_VIDEO_POS_ID", ""));
        // A first init can be called without a listener.
        ads.init(null);
        idle(100);
        assertTrue(logs(TAG).contains("ad sdk init success"));
    }

    @Test
    public void interstitialHidesTheBannerUntilItCloses() {
        startAds();
        ads.showBanner(0);
        // showBanner(0) puts a container at the bottom with height 50.
        assertEquals("[80/50]", slots());
        ads.showInters();
        // The interstitial removes the banner's container and reports 105; the banner comes back 5
        // s after the ad closes.
        assertEquals("[]", slots());
        assertEquals("[105 ]", results.toString());
        closeFullScreen();
        idle(5000);
        assertEquals("[80/50]", slots());
    }

    @Test
    public void formatsThatDidNotLoadAnswerTheGame() {
        // These three formats have no id, so their loads fail and each show answers the game at
        // once: 101 0 for the interstitial and the interstitial video, and 100 0 for the rewarded
        // video.
        startAds("MIMO_AD_POPUP_POS_ID", "", "MIMO_AD_VIDEO_POS_ID", "", "MIMO_AD_INTER_VIDEO_POS_ID", "");
        ads.showInters();
        ads.showRewardVideo();
        ads.showIntersVideo();
        assertEquals("[101 0, 100 0, 101 0]", results.toString());
    }

    @Test
    public void bannerAtItsPositionAndOneBannerTypeAtATime() {
        startAds();
        // Position 1 puts the banner at the top.
        ads.showBanner(1);
        assertEquals("[48/50]", slots());
        ads.hideBanner();
        assertEquals("[]", slots());
        ads.showNativeBig();
        // The native big ad is centred with height 300.
        assertEquals("[17/300]", slots());
        ads.showBanner(0);
        // Only one container is left after the 5 s, so showing a banner replaces the native big
        // ad.
        idle(5000);
        assertEquals("[80/50]", slots());
    }

    @Test
    public void rewardVideoRewardsWhenClosed() {
        startAds();
        ads.showRewardVideo();
        // Nothing reaches the game when the ad shows; 100 1 arrives only after the ad closes.
        assertEquals("[]", results.toString());
        closeFullScreen();
        assertEquals("[100 1]", results.toString());
    }

    @Test
    public void interstitialVideoShowsWith106() {
        startAds();
        ads.showIntersVideo();
        assertEquals("[106 ]", results.toString());
    }

    @Test
    public void nativeInterstitialShowsWith103AndClosesOnTap() {
        startAds();
        ads.showNativeInters();
        assertEquals("[103 ]", results.toString());
        // The native interstitial is centred with height 250. Clicking the first view inside its
        // container removes it.
        assertEquals("[17/250]", slots());
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        container.getChildAt(0).performClick();
        assertEquals("[]", slots());
    }

    @Test
    public void nativeBigFallsBackToNativeBannerThenBanner() throws Exception {
        // With no native big id, showNativeBig falls back to the native banner at the bottom with
        // height 80. If the native id is empty too, it falls back to the plain banner with height
        // 50. hideNativeBig removes whichever one was shown.
        startAds("MIMO_AD_NATIVE_BIG_POS_ID", "");
        ads.showNativeBig();
        assertEquals("[80/80]", slots());
        ads.hideNativeBig();
        assertEquals("[]", slots());

        freshSdk();
        startAds("MIMO_AD_NATIVE_BIG_POS_ID", "", "MIMO_AD_NATIVE_POS_ID", "");
        ads.showNativeBig();
        assertEquals("[80/50]", slots());
        ads.hideNativeBig();
        assertEquals("[]", slots());
    }

    @Test
    public void splashStartsForResult1001UnlessItsIdIsEmpty() throws Exception {
        // With a splash id, SplashAdActivity is started for result with request code 1001. Without
        // one, nothing is started.
        startAds("MIMO_AD_SPLASH_POS_ID", "s1");
        ads.showSplashAd(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SplashAdActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);

        freshSdk();
        startAds();
        ads.showSplashAd(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void splashEndsWith1001WhenDismissedSkippedOrFailed() {
        // splashPosId is static and set directly, so no SDK start is needed. One activity closes
        // after being shown, one through its Skip button, and one when its load fails.
        SplashAdActivity.splashPosId = "s1";
        Activity dismissed = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        Activity skipped = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        assertFalse(dismissed.isFinishing());
        // The Skip button sits at content → panel → first child → first child.
        ViewGroup panel = (ViewGroup) ((ViewGroup) skipped.findViewById(android.R.id.content)).getChildAt(0);
        Button skip = (Button) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        assertTrue(skipped.isFinishing());
        // 3000 ms is enough for the shown splash to finish by itself.
        idle(3000);
        SplashAdActivity.splashPosId = "";
        // An empty id makes this splash's load fail.
        Activity failed = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        for (Activity splash : new Activity[]{dismissed, skipped, failed}) {
            assertTrue(splash.isFinishing());
            // Every ending, whether closed, skipped or failed, sets result code 1001.
            assertEquals(1001, shadowOf(splash).getResultCode());
        }
    }

    @Test
    public void returnToTheAppShowsTheConfiguredType() {
        // With the in/out control passed, the type set to inters and interstitials enabled, a
        // pause followed by a resume shows an interstitial, reported as 105.
        startAds("MGG_INOUT_CONTROL_PASS", "true", "MGG_INOUT_TYPE", "inters", "MGG_INTERS_ENABLE", "true");
        MARSDK.getInstance().onPause();
        MARSDK.getInstance().onResume();
        idle(300);
        assertEquals("[105 ]", results.toString());
    }

    @Test
    public void theSplashResultAnAdsCloseOrASwitchOffIsNoReturn() throws Exception {
        startAds("MGG_INOUT_CONTROL_PASS", "true", "MGG_INOUT_TYPE", "inters", "MGG_INTERS_ENABLE", "true");
        MARSDK.getInstance().onPause();
        // The 1001 result between pause and resume marks the return as coming from the splash, so
        // no ad is shown.
        MARSDK.getInstance().onActivityResult(1001, 1001, null);
        MARSDK.getInstance().onResume();
        idle(300);
        ads.showInters();
        MARSDK.getInstance().onPause();
        // A pause caused by the ad's own full screen, ended by closing it, does not count as a
        // return either. The single 105 comes from the explicit showInters.
        closeFullScreen();
        MARSDK.getInstance().onResume();
        idle(300);
        assertEquals("[105 ]", results.toString());

        freshSdk();
        // Without MGG_INTERS_ENABLE, a return shows nothing.
        startAds("MGG_INOUT_CONTROL_PASS", "true", "MGG_INOUT_TYPE", "inters");
        MARSDK.getInstance().onPause();
        MARSDK.getInstance().onResume();
        idle(300);
        assertEquals("[]", results.toString());
    }

    @Test
    public void eachShowReachesTrackingAsSdkAdEvent() {
        startAds();
        ads.showInters();
        List<String> events = logs("Tracking");
        // The expected payloads are built with SDKParams.getConfings, so the test relies on the
        // event text having that format.
        assertTrue(events.contains("setEvent sdk_ad_event " + params("type", "inters", "event", "show").getConfings()));
        assertTrue(events.contains("setEvent sdk_ad_event "
                + params("type", "inters", "event", "onShow", "success", "true").getConfings()));
    }

    /** A shown ad that closes is loaded again from the next id, and a show waits for that load. */
    @Test
    public void aClosedAdReloadsTheNextIdAndTheShowWaitsForIt() {
        // The ids are separated by ";", which gives b1 at index 0 and b2 at index 1.
        startAds("MIMO_AD_BANNER_POS_ID", "b1;b2");
        ads.showBanner(0);
        idle(1000);
        ads.hideBanner();
        // After being hidden, the banner reloads from the next id, so an immediate show adds
        // nothing until that load is done.
        ads.showBanner(0);
        assertEquals("[]", slots());
        idle(5000);
        assertEquals("[80/50]", slots());
        List<String> loads = new ArrayList<>();
        for (String log : logs(TAG)) {
            if (log.startsWith("ad load [banner]")) {
                loads.add(log);
            }
        }
        assertEquals(2, loads.size());
        assertTrue(loads.get(0).startsWith("ad load [banner] :0:") && loads.get(1).startsWith("ad load [banner] :1:"));
        // The first 20 characters, "ad load [banner] :0:", are the same length for both lines, so
        // the rest is the id; the two loads must use different ids.
        assertFalse(loads.get(0).substring(20).equals(loads.get(1).substring(20)));
    }

    /** With one id, loading stops after two failures, and a show starts it again. */
    @Test
    public void failedLoadsStopAfterTwiceTheIdsUntilAShow() {
        startAds("MIMO_AD_BANNER_POS_ID", "");
        idle(60000);
        // With one empty id, the banner is tried 2 times in a minute and then stops. A show starts
        // it again, for 4 attempts in all.
        assertEquals(2, logs(TAG).stream().filter(l -> l.startsWith("ad load [banner]")).count());
        ads.showBanner(0);
        idle(60000);
        assertEquals(4, logs(TAG).stream().filter(l -> l.startsWith("ad load [banner]")).count());
    }
}
