/*
 * Base class for the SDK tests, run under Robolectric. Before and after each test, freshSdk sets
 * the static instance field of five singleton classes to null and gives AdCtrl.Inst() the instance
 * fields of a newly built AdCtrl, so no state carries from one test to the next. start mirrors a
 * game's launch: onAppCreate on the application, then init on a new Activity, then a listener that
 * turns each onResult into a "code data" entry in results. The other helpers read Robolectric's
 * log by tag and move the main looper forward, either by a set time or until a condition holds.
 */
package com.torlavio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torlavio.sdk.ad.mimo.v2.AdCtrl;
import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.gg.MARGg;
import com.torlavio.sdk.gg.control.MggControl;
import com.torlavio.sdk.platform.MARPlatform;
import com.torlavio.sdk.verify.UToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK as a game does, each test from fresh singletons (left fresh for the example too),
 * and records what the game is handed through MARSDK.onResult.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Set by start; it stays null in a test that never calls start.
     */
    protected Activity activity;
    /**
     * Each entry is the code, a space and the data, so onResult(105, "") is recorded as "105 "
     * with a trailing space.
     */
    protected final List<String> results = new ArrayList<>();

    /**
     * Tests also call this partway through to start a second scenario in the same method; the log
     * from earlier rounds is kept.
     */
    @Before
    @After
    public void freshSdk() throws Exception {
        results.clear();
        // Each class must declare a field named exactly "instance", or getDeclaredField throws and
        // the test fails. The null target in field.set works only because these fields are static.
        for (Class<?> c : new Class<?>[]{MARSDK.class, TrackingConversionSDK.class, MARPlatform.class,
                MARGg.class, MggControl.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // AdCtrl keeps its Inst() object, and each non-static field is overwritten with the value
        // from a new instance. This way a reference to Inst() taken earlier, such as AdCtrlTest's
        // ads field, still points at the reset controller.
        AdCtrl fresh = new AdCtrl();
        for (Field field : AdCtrl.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(AdCtrl.Inst(), field.get(fresh));
            }
        }
    }

    /** onAppCreate with these key, value pairs (the required ad ids empty unless given), then init. */
    protected Activity start(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // These defaults go in first, so a pair given in keyValues with the same key replaces
        // them.
        params.put("MIMO_AD_BANNER_POS_ID", "");
        params.put("MIMO_AD_POPUP_POS_ID", "");
        params.put("MIMO_AD_VIDEO_POS_ID", "");
        // Arguments are read as key, value pairs; an odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // onAppCreate with the application comes before init with the Activity, the same order as
        // a game's Application.onCreate and Activity.onCreate.
        MARSDK.getInstance().onAppCreate(RuntimeEnvironment.getApplication(), new SDKParams(params));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MARSDK.getInstance().init(activity);
        MARSDK.getInstance().setSDKListener(new IMARSDKListener() {
            public void onLoginResult(String data) {}
            public void onAuthResult(UToken authResult) {}
            public void onPayResult(int code, String data) {}
            public void onResult(int code, String data) {
                results.add(code + " " + data);
            }
            public void onLogout() {}
            public void onSwitchAccount(String data) {}
            public void onRedeemResult(String result) {}
        });
        return activity;
    }

    /**
     * Builds SDKParams from the pairs, with no default keys.
     */
    protected static SDKParams params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return new SDKParams(map);
    }

    /**
     * Returns the message of every entry logged under the tag, in the order they were logged.
     */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that fall due, including those
     * posted with a delay.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    protected static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each try runs the tasks already due without moving the clock, then sleeps 20 ms so other
        // threads can post work. After 500 failed tries, about 10 s, the helper throws.
        for (int tries = 0; !condition.call(); tries++) {
            if (tries == 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
