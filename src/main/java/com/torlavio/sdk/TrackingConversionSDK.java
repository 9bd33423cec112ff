/*
 * Keeps the tracking configuration and turns game SDK calls and result codes into calls on the
 * Tracking library, all through one lazily created shared instance. parseSDKParams must run before
 * initSDK, because initSDK returns early without an app key. When it has a key, initSDK hooks
 * activity destruction and installs a result listener that maps certain codes to numbered events.
 * Register and Login report the account and, when either operate flag is set, store a per-user
 * timestamp through StoreUtils. pay later compares that timestamp with a cutoff derived from
 * currentTime before it reports the payment. A separate path fetches per-package play durations as
 * JSON, and a one-second counter fires event_5 once play time reaches that duration.
 */
package com.torlavio.sdk;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.platform.MARPlatform;
import com.torlavio.sdk.utils.StoreUtils;
import com.torlavio.sdk.verify.UToken;
import com.reyun.tracking.sdk.Tracking;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackingConversionSDK {
    private String TAG = "MARSDK-TrackingIO";
    private String trackingAppKey;
    private String trackingChannel = "_default";
    private boolean debugModel;
    /**
     * When true, pay drops a payment whose stored user time is later than midnight at the start of
     * the day after currentTime. operate2 uses noon of that day instead. Either flag also makes
     * Register and Login store a user time.
     */
    private boolean operate;
    private boolean operate2;
    private boolean operateRealName;
    private boolean operateIntersShow = false; //插屏出现3次及以上，就要上报事件
    /**
     * Starts as the local clock at instance creation. Register overwrites it with network time or
     * the fallback time, and Login and pay build their dates from it.
     */
    private long currentTime = System.currentTimeMillis();
    /**
     * Never reset, so with the flag on, every interstitial result from the third onward reports
     * event_4.
     */
    private int showIntersTimes = 0;

    private String packageName = "";
    private TickCounter tickCounter;
    private boolean openReportGameTime = false; //是否开启游戏时长自定义事件上报，默认关闭
    /**
     * Seconds threshold from the remote JSON. 0 disables the report, because judgeReport requires
     * a non-zero value.
     */
    private int gameTime = 0; //游戏时间
    private int nowGameTime = 0; //当前游戏时长，秒
    /**
     * Set once event_5 is queued, so the event is sent at most once for this instance.
     * TickCounter.onFinish also reads it to decide whether to restart.
     */
    private boolean hasReport = false;
    private static final String DURATION_CONTROL_URL =
            "https://control.example/android/androidDurationControl.json";
    /**
     * Replaced by TRACKING_DURATION_CONTROL_URL when parseSDKParams finds that key.
     */
    private String durationControlUrl = DURATION_CONTROL_URL;

    /**
     * Set by Login and used by pay as the StoreUtils key, so pay reads the time stored for the
     * last logged-in account.
     */
    private String currentUser;

    private static TrackingConversionSDK instance;

    private TrackingConversionSDK() {

    }

    /**
     * Every caller, including TrackingConversion, shares this one instance and its fields.
     */
    public static TrackingConversionSDK getInstance() {
        if (instance == null) {
            instance = new TrackingConversionSDK();
        }
        return instance;
    }

    /**
     * 通过游戏玩家时长上传自定义事件
     */
    public void reportEventByUserGameTime() {
        // False until parseSDKParams reads TRACKING_OPERATE_GAME_TIME as true, so the call order
        // matters.
        if (!openReportGameTime) {
            Log.d(TAG, "openReportGameTime switch not open");
            return;
        }
        packageName = MARSDK.getInstance().getContext().getPackageName();
        Log.d(TAG, "packageName:" + packageName);
        // An empty package name stops here, before both the request and the counter start.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(durationControlUrl).get().build();
        Call call = httpClient.newCall(request);
        // The request completes asynchronously while the counter below starts right away. Until
        // the response sets gameTime it stays 0, and ticks only advance nowGameTime.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "reportEventByUserGameTime onFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //result为服务器响应的结果，字符串类型
                String result = response.body().string();
                Log.d(TAG, "result: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expects a Games array whose entries carry packageName and an optional
                    // duration in seconds. The first entry matching this app sets gameTime, and a
                    // null duration sets 0, which disables the report. For example, duration 600
                    // makes event_5 fire on the 600th tick.
                    if (!jsonObject.isNull("Games")) {
                        Log.d(TAG, "jsonObject:" + jsonObject.toString());
                        JSONArray jsonArray = jsonObject.optJSONArray("Games");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject game = jsonArray.getJSONObject(i); //遍历JSONArray
                            if (game.getString("packageName").equals(packageName)) {
                                Log.d(TAG, "i:" + i + " " + game.toString());
                                if (!game.isNull("duration")) {
                                    gameTime = game.getInt("duration");
                                    Log.d(TAG, "gameTime:" + gameTime);
                                } else {
                                    gameTime = 0;
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 999999999 ms at 1000 ms intervals is about 11.6 days of ticks. onFinish starts a fresh
        // counter if nothing has been reported by then.
        tickCounter = new TickCounter(999999999, 1000);
        tickCounter.start();
    }

    // 每秒计时一次；计时结束时若尚未上报则重新开始计时
    class TickCounter extends CountDownTimer {
        public TickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            judgeReport();
        }

        @Override
        public void onFinish() {
            // Unless event_5 was already sent, a new counter replaces this one so counting
            // continues.
            if (!hasReport) {
                tickCounter = new TickCounter(999999999, 1000);
                tickCounter.start();
            } else {
                tickCounter.cancel();
            }
        }
    }

    /**
     * 判断是否需要上报数据
     */
    private void judgeReport() {
        // Counts every tick since the counter started, including ticks before gameTime arrived.
        // For example, with gameTime 300, the report fires on the 300th tick.
        nowGameTime++;
        if (gameTime != 0 && nowGameTime >= gameTime) {
            if (!hasReport) {
                hasReport = true;
                // The Tracking call is posted to the main thread, and hasReport is already true,
                // so later ticks skip it.
                MARSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "report event_5");
                        Tracking.setEvent("event_5");
                    }
                });
            }

        }
    }

    /**
     * Only copies configuration, and must precede initSDK for initialization to happen.
     */
    public void initSDKInApplication(SDKParams sdkParams) {
        // TrackingIO初始化 参数读取
        parseSDKParams(sdkParams);
    }

    public void parseSDKParams(SDKParams sdkParams) {
        // Null params leave every field as it was, including an unset app key.
        if (sdkParams == null) {
            return;
        }

        // TrackingIO的AppKey
        trackingAppKey = sdkParams.contains("TRACKING_APPKEY")
                ? sdkParams.getString("TRACKING_APPKEY")
                : "";
        trackingChannel = sdkParams.contains("TRACKING_CHANNEL")
                ? sdkParams.getString("TRACKING_CHANNEL")
                : "_default";
        debugModel = sdkParams.contains("TRACKING_DEBUG_MODEL")
                ? sdkParams.getBoolean("TRACKING_DEBUG_MODEL")
                : false;

        operate = sdkParams.contains("TRACKING_OPERATE")
                ? sdkParams.getBoolean("TRACKING_OPERATE")
                : false;
        operate2 = sdkParams.contains("TRACKING_OPERATE2")
                ? sdkParams.getBoolean("TRACKING_OPERATE2")
                : false;
        operateRealName = sdkParams.contains("TRACKING_OPERATE_REAL_NAME")
                ? sdkParams.getBoolean("TRACKING_OPERATE_REAL_NAME")
                : false;
        operateIntersShow = sdkParams.contains("TRACKING_OPERATE_INTERS_SHOW")
                ? sdkParams.getBoolean("TRACKING_OPERATE_INTERS_SHOW")
                : false;
        openReportGameTime = sdkParams.contains("TRACKING_OPERATE_GAME_TIME")
                ? sdkParams.getBoolean("TRACKING_OPERATE_GAME_TIME")
                : false;
        durationControlUrl = sdkParams.contains("TRACKING_DURATION_CONTROL_URL")
                ? sdkParams.getString("TRACKING_DURATION_CONTROL_URL")
                : DURATION_CONTROL_URL;
    }

    public void initSDK() {
        // Without an app key nothing is set up: no Tracking initialization, no destroy hook and no
        // result listener.
        if (TextUtils.isEmpty(trackingAppKey)) {
            Log.d("MARSDK", "tracking init fail");
            return;
        }
        Tracking.setDebugMode(debugModel);
        Tracking.initWithKeyAndChannelId(MARSDK.getInstance().getApplication(), trackingAppKey,
                trackingChannel);
        MARSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onDestroy() {
                super.onDestroy();
                if (!TextUtils.isEmpty(trackingAppKey)) {
                    // Activity页面退出时，必须使用此接口用于记录退出动作
                    Tracking.exitSdk();
                }
            }
        });

        // Of these callbacks only onResult acts, translating result codes into Tracking events.
        MARSDK.getInstance().setSDKListener(new IMARSDKListener() {
            @Override
            public void onLoginResult(String data) {

            }

            @Override
            public void onAuthResult(UToken authResult) {

            }

            @Override
            public void onPayResult(int code, String data) {
            }

            @Override
            public void onResult(int code, String data) {
                switch (code) {
                    // Code 27 sends event_12 only when operateRealName is set.
                    case 27:
                        if (operateRealName) {
                            Log.d("MARSDK", "tracking report real name success.event_12");
                            Tracking.setEvent("event_12");
                        }
                        break;
                    // Codes 103 to 106 each count as one interstitial show. With the flag on,
                    // counts 1 and 2 stay silent, and 3, 4 and every later count each send
                    // event_4.
                    case 103:
                    case 104:
                    case 105:
                    case 106:
                        if (operateIntersShow) {
                            Log.d("MARSDK", "inters ad is show. times:" + (++showIntersTimes));
                            if (showIntersTimes >= 3) {
                                Log.d("MARSDK", "tracking report inters show success.event_4");
                                Tracking.setEvent("event_4");
                            }
                        }
                        break;
                    // Codes 112 and 113 send event_2 and event_3 with no flag check.
                    case 112:
                        Tracking.setEvent("event_2");
                        break;
                    case 113:
                        Tracking.setEvent("event_3");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLogout() {

            }

            @Override
            public void onSwitchAccount(String data) {

            }

            @Override
            public void onRedeemResult(String result) {

            }
        });
    }

    public void Register(SDKParams sdkParams) {
        Log.d("MARSDK", "tracking report register");
        final Activity activity = MARSDK.getInstance().getContext();
        final String userId = sdkParams.getString("userID");
        // The account ID is reported before the operate check, so registration is tracked even
        // with both flags off.
        Tracking.setRegisterWithAccountID(userId);
        if (!operate && !operate2) {
            return;
        }
        // Success and failure both make the given time currentTime and store it under the user ID,
        // so pay's check for this user compares against the registration time.
        MARPlatform.getInstance().getNetworkTime(new INetworkTimeListener() {
            @Override
            public void onSuccess(long timeInMillis) {
                currentTime = timeInMillis;
                StoreUtils.putlong(activity, userId, timeInMillis);
                Log.d("MARSDK", "register day server time:" + timeInMillis);
            }

            @Override
            public void onFail(long timeInMillis) {
                currentTime = timeInMillis;
                StoreUtils.putlong(activity, userId, timeInMillis);
                Log.d("MARSDK", "register day local time:" + timeInMillis);
            }
        });

    }

    public void Login(SDKParams sdkParams) {
        Log.d("MARSDK", "tracking report login");
        final String uid = sdkParams.getString("userID");
        currentUser = uid;
        Tracking.setLoginSuccessBusiness(uid);
        if (!operate && !operate2) {
            return;
        }
        // After 2000 ms on the calling thread's looper, an account with no stored time gets one 30
        // days before currentTime, which is early enough to pass pay's check. For example, a
        // currentTime of 31 March stores 1 March.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long lastMonth = StoreUtils.getLong(MARSDK.getInstance().getContext(), uid, 0);
                if (lastMonth == 0) {
                    Calendar cale = Calendar.getInstance();
                    cale.setTimeInMillis(currentTime);
                    cale.add(Calendar.DAY_OF_MONTH, -30);
                    lastMonth = cale.getTimeInMillis();
                    StoreUtils.putlong(MARSDK.getInstance().getContext(), uid, lastMonth);
                    Log.d("MARSDK", "tracking report old user login,lastMonth:" + lastMonth);
                }
            }
        }, 2000);
    }

    public void pay(SDKParams sdkParams) {
        // The cutoff is midnight starting the day after currentTime. For example, a currentTime of
        // 15 May 10:00 gives 16 May 00:00, and a stored time of 14 May passes.
        if (operate) {
            long lastDay = StoreUtils.getLong(MARSDK.getInstance().getContext(), currentUser, 0);
            Calendar cale = Calendar.getInstance();
            cale.setTimeInMillis(currentTime);
            cale.add(Calendar.DAY_OF_MONTH, 1);
            cale.set(Calendar.HOUR_OF_DAY, 0);
            cale.set(Calendar.SECOND, 0);
            cale.set(Calendar.MINUTE, 0);
            cale.set(Calendar.MILLISECOND, 0);
            long nextDay = cale.getTimeInMillis();
            if (lastDay > nextDay) {
                Log.d("MARSDK", "tracking report pay fail,time is error");
                return;
            }
        }
        // The same check with a noon cutoff, 16 May 12:00 in the example above. With both flags
        // on, the midnight check rejects first.
        if (operate2) {
            long lastDay = StoreUtils.getLong(MARSDK.getInstance().getContext(), currentUser, 0);
            Calendar cale = Calendar.getInstance();
            cale.setTimeInMillis(currentTime);
            cale.add(Calendar.DAY_OF_MONTH, 1);
            cale.set(Calendar.HOUR_OF_DAY, 12);
            cale.set(Calendar.SECOND, 0);
            cale.set(Calendar.MINUTE, 0);
            cale.set(Calendar.MILLISECOND, 0);
            long nextDay = cale.getTimeInMillis();
            if (lastDay > nextDay) {
                Log.d("MARSDK", "tracking report pay fail,time is error");
                return;
            }
        }
        // Reached when neither flag is set or every enabled check passed.
        reportPay(sdkParams);
    }

    private void reportPay(SDKParams param) {
        Log.d("MARSDK", "tracking report pay suc");
        // A non-numeric price throws NumberFormatException, and no payment is reported.
        float amount = Float.parseFloat(param.getString("price"));
        // Missing keys fall back to "be_null", "default" and "CNY".
        Tracking.setPayment(
                param.contains("orderID") ? param.getString("orderID") : "be_null",
                param.contains("payType") ? param.getString("payType") : "default",
                param.contains("currency") ? param.getString("currency") : "CNY",
                amount
        );
    }


    public void buy(String goodsId, int count, double amount) {
        // TrackingIO 其他二级事件 购买
    }

    public void startLevel(String levelId) {
        // TrackingIO 其他二级事件 开始章节
    }

    public void failLevel(String levelId) {
        // TrackingIO 其他二级事件 失败章节
    }

    public void finishLevel(String levelId) {
        // TrackingIO 其他二级事件 完成章节
    }

    public void levelup(int levelup) {
        // TrackingIO 一级事件 等级提升
    }

    public void customEvent(String eventName, Map<String, String> maps) {
        Log.d("MARSDK", "customEvent--event name:" + eventName);
        // A non-empty map is sent as event attributes. A null or empty map sends only the name.
        if (maps != null && maps.values().size() > 0) {
            Log.d("MARSDK", "customEvent--event name:" + maps);
            Tracking.setEvent(eventName, maps);
        } else {
            Tracking.setEvent(eventName);
        }
    }
}
