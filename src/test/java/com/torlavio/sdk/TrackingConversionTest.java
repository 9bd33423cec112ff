/*
 * Tests the tracking side of the SDK. The Tracking class here logs each call under "Tracking", so
 * each test starts the SDK with TRACKING_* params, calls register, login, purchase, custom events
 * or onResult codes, and compares those log lines with the expected calls. Per-user times are read
 * back from StoreUtils, where they are keyed by user id. A MockWebServer answers the network-time
 * and duration-control URLs, which lets the tests cover the timing rules.
 */
package com.torlavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlavio.sdk.platform.MARPlatform;
import com.torlavio.sdk.utils.StoreUtils;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class TrackingConversionTest extends SdkTestCase {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * The package name of Robolectric's default application; the duration-control entries are
     * matched against it.
     */
    private static final String PACKAGE = "org.robolectric.default";
    /**
     * Each test method gets its own server, which stopServer shuts down afterwards.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Returns 0 when nothing is stored for the user, so a value of 0 means no time has been saved
     * yet.
     */
    private long stored(String userId) {
        return StoreUtils.getLong(activity, userId, 0);
    }

    @Test
    public void startSetsUpTheTrackerWithKeyChannelAndDebugMode() {
        // The expected order shows setDebugMode being called before initWithKeyAndChannelId.
        start("TRACKING_APPKEY", "key1", "TRACKING_CHANNEL", "ch1", "TRACKING_DEBUG_MODEL", "true");
        assertEquals("[setDebugMode true, initWithKeyAndChannelId key1 ch1]", logs("Tracking").toString());
    }

    @Test
    public void startWithoutAppKeyFailsAndRegistersNothing() {
        // Without TRACKING_APPKEY, init fails. Later results and onDestroy then reach the tracker
        // with no call at all, not even exitSdk.
        start();
        assertTrue(logs("MARSDK").contains("tracking init fail"));
        MARSDK.getInstance().onResult(112, "");
        MARSDK.getInstance().onDestroy();
        assertEquals("[]", logs("Tracking").toString());
    }

    @Test
    public void registerStoresTheServerDateUnderTheUser() throws Exception {
        // The only queued response carries just a Date header, and the register time stored for u1
        // comes from it.
        server.enqueue(new MockResponse().addHeader("Date", "Sat, 01 Aug 2026 00:00:00 GMT"));
        start("TRACKING_APPKEY", "k", "TRACKING_OPERATE", "true",
                "NETWORK_TIME_URL", server.url("/time").toString());
        MARSDK.getInstance().getAction().register(params("userID", "u1"));
        assertTrue(logs("Tracking").contains("setRegisterWithAccountID u1"));
        // The time is stored only after the network request returns and is not on the test's
        // thread, so the test polls instead of asserting straight away.
        await(() -> stored("u1") != 0);
        // This is the Date header's instant in epoch milliseconds.
        assertEquals(1785542400000L, stored("u1"));
    }

    @Test
    public void registerStoresTheLocalTimeWithoutAServerDate() throws Exception {
        // A 500 response with no Date header makes the SDK store the local clock instead. The
        // stored value is therefore at least `before`, and the SDK logs it.
        server.enqueue(new MockResponse().setResponseCode(500));
        // TRACKING_OPERATE2 alone, with no app key, still stores the register time.
        start("TRACKING_OPERATE2", "true", "NETWORK_TIME_URL", server.url("/time").toString());
        long before = System.currentTimeMillis();
        MARSDK.getInstance().getAction().register(params("userID", "u1"));
        await(() -> stored("u1") != 0);
        assertTrue(stored("u1") >= before);
        assertTrue(logs("MARSDK").contains("register day local time:" + stored("u1")));
    }

    @Test
    public void loginBackdatesAnOldUserThirtyDaysTwoSecondsLater() {
        long now = System.currentTimeMillis();
        start("TRACKING_OPERATE", "true");
        MARSDK.getInstance().getAction().login(params("userID", "u2"));
        assertTrue(logs("Tracking").contains("setLoginSuccessBusiness u2"));
        // Nothing is stored at 1900 ms, but something is by 2100 ms, so the store happens about 2
        // s after login. The stored time is within a minute of now − 30 × 86,400,000 = now −
        // 2,592,000,000 ms.
        idle(1900);
        assertEquals(0, stored("u2"));
        idle(200);
        assertTrue(Math.abs(now - 30 * DAY - stored("u2")) < 60000);
    }

    @Test
    public void purchaseReportsThePaymentWithDefaults() {
        start("TRACKING_APPKEY", "k");
        IAction action = MARSDK.getInstance().getAction();
        // The null and empty params produce no setPayment line. The price-only call fills in
        // be_null, default and CNY for the missing fields, and prints 6 as 6.0. With no
        // TRACKING_CHANNEL, the channel is _default.
        action.purchase(null);
        action.purchase(new SDKParams(Collections.<String, String>emptyMap()));
        action.purchase(params("price", "6"));
        action.purchase(params("price", "1.5", "orderID", "o1", "payType", "wx", "currency", "USD"));
        assertEquals("[setDebugMode false, initWithKeyAndChannelId k _default, setPayment be_null default CNY 6.0,"
                + " setPayment o1 wx USD 1.5]", logs("Tracking").toString());
    }

    /** A time stored for tomorrow 06:00 is past operate's cut-off (midnight) but not operate2's (noon). */
    @Test
    public void payCutOffsOfBothFlags() throws Exception {
        // Tomorrow at hour 6; the minutes and seconds stay at the current time's values.
        Calendar tomorrowSix = Calendar.getInstance();
        tomorrowSix.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowSix.set(Calendar.HOUR_OF_DAY, 6);
        for (String flag : new String[]{"TRACKING_OPERATE", "TRACKING_OPERATE2"}) {
            // freshSdk resets the singletons between flags, but the logs of both rounds stay
            // together in one expected list.
            freshSdk();
            start(flag, "true");
            // The time is stored before login so that login treats u3 as a user who already has a
            // stored time.
            StoreUtils.putlong(activity, "u3", tomorrowSix.getTimeInMillis());
            MARSDK.getInstance().getAction().login(params("userID", "u3"));
            // Both rounds log the login but only one logs a payment, and MARSDK logs the time
            // error for the other, so the two flags give opposite answers for the same stored
            // time.
            MARSDK.getInstance().getAction().purchase(params("price", "3"));
        }
        assertEquals("[setLoginSuccessBusiness u3, setLoginSuccessBusiness u3, setPayment be_null default CNY 3.0]",
                logs("Tracking").toString());
        assertTrue(logs("MARSDK").contains("tracking report pay fail,time is error"));
    }

    @Test
    public void customEventsWithAndWithoutParamsAndFromTheAds() {
        start();
        // Events are logged even without an app key. Null params, and the empty params of
        // UmCustomEvent, both log the event name alone.
        MARSDK.getInstance().getAction().customEvent("e1", params("k", "v"));
        MARSDK.getInstance().getAction().customEvent("e2", null);
        MARPlatform.getInstance().UmCustomEvent("e3", params());
        assertEquals("[setEvent e1 {k=v}, setEvent e2, setEvent e3]", logs("Tracking").toString());
    }

    @Test
    public void resultCodesBecomeEvents() {
        start("TRACKING_APPKEY", "k", "TRACKING_OPERATE_REAL_NAME", "true", "TRACKING_OPERATE_INTERS_SHOW", "true");
        // Eight codes give five events, in the same order as the codes, so some of the codes send
        // nothing under these flags.
        for (int code : new int[]{27, 103, 104, 112, 105, 106, 113, 100}) {
            MARSDK.getInstance().onResult(code, "");
        }
        assertEquals("[setDebugMode false, initWithKeyAndChannelId k _default, setEvent event_12, setEvent event_2,"
                + " setEvent event_4, setEvent event_4, setEvent event_3]", logs("Tracking").toString());
    }

    private void startWithDurationControl(String games) throws Exception {
        // The server's body is {"Games": games}.
        server.enqueue(new MockResponse().setBody("{\"Games\":" + games + "}"));
        start("TRACKING_OPERATE_GAME_TIME", "true",
                "TRACKING_DURATION_CONTROL_URL", server.url("/control.json").toString());
        // Returns once a MARSDK-TrackingIO log line starting with "i:" appears after the control
        // file is fetched.
        await(() -> logs("MARSDK-TrackingIO").stream().anyMatch(log -> log.startsWith("i:")));
    }

    @Test
    public void playTimeSendsEvent5OnceAfterTheDuration() throws Exception {
        // There is no event after 1500 ms, and exactly one event_5 after a further 60000 ms; the
        // test checks that it is not repeated.
        startWithDurationControl("[{\"packageName\":\"" + PACKAGE + "\",\"duration\":3}]");
        idle(1500);
        assertFalse(logs("Tracking").contains("setEvent event_5"));
        idle(60000);
        assertEquals("[setEvent event_5]", logs("Tracking").toString());
    }

    @Test
    public void playTimeTakesTheFirstMatchingEntryAndNeedsItsDuration() throws Exception {
        // The entry for "other" is skipped. The first entry for this package has no duration, and
        // the later entry that has one is not used, so nothing is logged.
        startWithDurationControl("[{\"packageName\":\"other\",\"duration\":1},{\"packageName\":\""
                + PACKAGE + "\"},{\"packageName\":\"" + PACKAGE
                + "\",\"duration\":1}]");
        idle(60000);
        assertEquals("[]", logs("Tracking").toString());
    }

    @Test
    public void exitOnDestroy() {
        start("TRACKING_APPKEY", "k");
        MARSDK.getInstance().onDestroy();
        // exitSdk is sent on onDestroy once the tracker has started with an app key.
        assertTrue(logs("Tracking").contains("exitSdk"));
    }
}
