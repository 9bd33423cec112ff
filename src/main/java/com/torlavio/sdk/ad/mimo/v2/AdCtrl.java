/*
 * Configures and drives a set of MiMo ad slots for the game SDK. parseParams must run first: it
 * reads the position ids from SDKParams, splits each list on ';' and shuffles it. init starts the
 * MiMo SDK and passes its result to the queued listeners. initAd then builds an AdInst for each
 * configured slot, gives them one shared show/hide listener, and starts a 5-second timer whose
 * ticks drive loading. The native show methods fall back from native big to native banner to
 * system banner, and nowShowAd records the choice so the matching hide reaches the same ad.
 */
package com.torlavio.sdk.ad.mimo.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.torlavio.sdk.ActivityCallbackAdapter;
import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.ad.mimo.SplashAdActivity;
import com.torlavio.sdk.gg.MARGg;
import com.torlavio.sdk.gg.control.MggControl;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdCtrl {
    /**
     * Created eagerly; AdInst.onHide reaches this same instance through Inst() to clear the in/out
     * flag.
     */
    private static final AdCtrl inst = new AdCtrl();
    public static AdCtrl Inst() {
        return inst;
    }

    private static final String TAG = "MARSDK-MimoAd";

    private String appID;
    private String appName;
    private boolean debugMode;
    private boolean testEnvironment;
    private boolean notch_rendering;
    private String splashId;
    private String[] bannerIds;
    private String[] intersIds;
    private String[] videoIds;
    private String[] nativeIds;
    private String[] nativeBigIds;
    private String[] nativeBannerIds;
    private String[] intersVideoIds;

    private BannerAd bannerAd;
    private IntersAd intersAd;
    private RewardVideoAd rewardVideoAd;
    private IntersVideoAd intersVideoAd;
    private NativeIntersAd nativeIntersAd;
    private NativeBigAd nativeBigAd;
    private NativeBannerAd nativeBannerAd;
    /**
     * Banner-type ad that was hidden, or refused, because an interstitial-type ad was visible; it
     * is shown again when an interstitial-type ad hides. Only one is remembered.
     */
    private AdInst curTempClosedAd = null;
    /**
     * Banner-type instances exclude one another, and interstitial-type instances push banner-type
     * ones aside while visible; reward video and interstitial video are in neither group.
     */
    private List<AdInst> bannerTypeList = new ArrayList<>();
    private List<AdInst> intersTypeList = new ArrayList<>();

    /**
     * Set by the native show methods and read by hideNativeBig and hideNativeBanner; null until a
     * native show is first requested.
     */
    protected NowShowAd nowShowAd;
    enum NowShowAd {
        SHOW_NATIVE_BIG,
        SHOW_NATIVE_BANNER,
        SHOW_SYSTEM_BANNER,
    }

    /**
     * Must run before init and initAd, which read the values set here. The banner, popup and video
     * lists are split without an emptiness check, so they always hold at least one element.
     */
    public void parseParams(SDKParams p) {
        appID = p.getString("MIMO_AD_APP_ID");
        appName = p.getString("MIMO_AD_APP_NAME");
        debugMode = p.getBoolean("MIMO_AD_DEBUG_MODE");
        testEnvironment = p.contains("MIMO_AD_TEST_ENVIRONMENT")?p.getBoolean("MIMO_AD_TEST_ENVIRONMENT"):false;
        notch_rendering = p.contains("NOTCH_RENDERING")?p.getBoolean("NOTCH_RENDERING"):true;

        splashId = p.getString("MIMO_AD_SPLASH_POS_ID");
        // Handed over through a static field; the intent built in showSplashAd carries only a
        // gamestart flag, not the id.
        SplashAdActivity.splashPosId = splashId;

        bannerIds = p.getString("MIMO_AD_BANNER_POS_ID").split(";");
        shuffleIds(bannerIds);

        intersIds = p.getString("MIMO_AD_POPUP_POS_ID").split(";");
        shuffleIds(intersIds);

        videoIds = p.getString("MIMO_AD_VIDEO_POS_ID").split(";");
        shuffleIds(videoIds);

        // Optional keys fall back to an empty string so split never runs on null; an empty value
        // gives no ids, and initAd creates no instance for that slot.
        String idsStr = p.contains("MIMO_AD_INTER_VIDEO_POS_ID")?p.getString("MIMO_AD_INTER_VIDEO_POS_ID"):"";
        intersVideoIds = idsStr.isEmpty() ? new String[0] : idsStr.split(";");
        shuffleIds(intersVideoIds);

        idsStr = p.contains("MIMO_AD_NATIVE_POS_ID")?p.getString("MIMO_AD_NATIVE_POS_ID"):"";
        // Saved before idsStr is reassigned, for the native banner fallback below.
        String nativeIdsStr = idsStr;
        nativeIds = idsStr.isEmpty() ? new String[0] : idsStr.split(";");
        shuffleIds(nativeIds);

        idsStr = p.contains("MIMO_AD_NATIVE_BIG_POS_ID")?p.getString("MIMO_AD_NATIVE_BIG_POS_ID"):"";
        nativeBigIds = idsStr.isEmpty() ? new String[0] : idsStr.split(";");
        shuffleIds(nativeBigIds);

        // native banner falls back to the native ids when not configured
        idsStr = p.contains("MIMO_AD_NATIVE_BANNER_POS_ID")?p.getString("MIMO_AD_NATIVE_BANNER_POS_ID"):nativeIdsStr;
        // A present but empty native banner key gives no ids; the native ids are used only when
        // the key is absent.
        nativeBannerIds = idsStr.isEmpty() ? new String[0] : idsStr.split(";");
        shuffleIds(nativeBannerIds);
    }

    /**
     * Shuffles in place by swapping each position with a randomly drawn one. Example: [a,b,c] with
     * draws 2, 0, 2 becomes [c,b,a], then [b,c,a], then stays [b,c,a]. Arrays of zero or one
     * element are left unchanged.
     */
    private void shuffleIds(String[] ids) {
        if(ids.length<=1) {
            return ;
        }
        for (int i = 0; i < ids.length; i++) {
            int idx = new Random().nextInt(ids.length);
            String id = ids[i];
            ids[i] = ids[idx];
            ids[idx] = id;
        }
    }

    /**
     * isInit stays true from the start of an SDK init until that init fails; initSuccess turns
     * true only in onSuccess.
     */
    private boolean isInit = false;
    private boolean initSuccess = false;
    private boolean isInitAd = false;
    /**
     * Keeps the activity callback to a single installation when init runs again after a failure.
     */
    private boolean isActivityCallbackSet = false;
    private List<InitListener> initListenerList = new ArrayList<>();

    private AdTickCounter tickCounter;
    /**
     * Null until initAd fills it; the tick timer starts only after that.
     */
    private List<AdInst> adList;

    public interface InitListener {
        public void init(boolean succ);
    }
    /**
     * Only the first call starts the SDK, and the first after a failure starts it again; later
     * callers are answered at once on success or queued until the SDK reports. Queued listeners
     * are never removed, so a success or failure callback reaches every one registered so far.
     */
    public void init(InitListener listener) {
        if (isInit) {
            if (listener!=null) {
                if(initSuccess) {
                    listener.init(true);
                } else {
                    initListenerList.add(listener);
                }
            }
            return;
        }
        if (listener!=null) {
            initListenerList.add(listener);
        }
        isInit = true;
        Log.e(TAG, "AdCtrl init");
        // The config carries the debug and staging flags read in parseParams.
        MiMoNewSdk.init(MARSDK.getInstance().getApplication(), appID, appName,
                new MIMOAdSdkConfig.Builder().setDebug(debugMode).setStaging(testEnvironment).build(),
                new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                initSuccess = true;
                for (InitListener l:initListenerList) {
                    l.init(true);
                }
                Log.e(TAG, "ad sdk init success");
            }

            @Override
            public void onFailed(int errorCode) {
                initSuccess = false;
                isInit = false;
                for (InitListener l:initListenerList) {
                    l.init(false);
                }
                Log.e(TAG, "ad sdk init failed:"+errorCode);
            }
        });
        // Installed right after the SDK start rather than in a callback, so the pause/resume hooks
        // are active while init is pending and also after it fails.
        if (!isActivityCallbackSet) {
            isActivityCallbackSet = true;
            initActivityCallback();
        }
    }

    /**
     * Runs once. It creates an instance only for slots that have ids and sorts each instance into
     * adList and the banner or interstitial groups used by the shared listener.
     */
    public void initAd() {
        if (isInitAd) {
            return ;
        }
        isInitAd = true;
        Log.e(TAG, "--initAd--");
        adList = new ArrayList<>();
        // The required slots always hold at least one id; an optional slot that is not configured
        // holds none and gets no instance.
        if (intersIds.length > 0) {
            intersAd = new IntersAd(intersIds, "inters");
            adList.add(intersAd);
            intersTypeList.add(intersAd);
        }
        if (bannerIds.length > 0) {
            bannerAd = new BannerAd(bannerIds, "banner");
            adList.add(bannerAd);
            bannerTypeList.add(bannerAd);
        }
        if (videoIds.length > 0) {
            rewardVideoAd = new RewardVideoAd(videoIds, "rewardVideo");
            adList.add(rewardVideoAd);
        }
        if (intersVideoIds.length > 0) {
            intersVideoAd = new IntersVideoAd(intersVideoIds, "intersVideo");
            adList.add(intersVideoAd);
        }
        if (nativeBigIds.length > 0) {
            nativeBigAd = new NativeBigAd(nativeBigIds, "nativeBig");
            adList.add(nativeBigAd);
            bannerTypeList.add(nativeBigAd);
        }
        if (nativeBannerIds.length > 0) {
            nativeBannerAd = new NativeBannerAd(nativeBannerIds, "nativeBanner");
            adList.add(nativeBannerAd);
            bannerTypeList.add(nativeBannerAd);
        }
        if (nativeIds.length > 0) {
            nativeIntersAd = new NativeIntersAd(nativeIds, "nativeInter");
            adList.add(nativeIntersAd);
            intersTypeList.add(nativeIntersAd);
        }
        // A false return from onShow makes AdInst.show leave the ad unshown; the ad is remembered
        // in curTempClosedAd instead.
        AdInst.Listener onShowHideListener = new AdInst.Listener() {
            @Override
            public boolean onShow(AdInst ad) {
                // 插屏显示时关闭原生大图和原生banner,临时屏蔽普通banner,返回最新显示的广告类实例,等待插屏隐藏时再显示最近的广告(动态)
                if (intersTypeList.indexOf(ad)!=-1) {
                    // The checks run nativeBig, then nativeBanner, then banner, so if several are
                    // visible the last one visible in that order is the one remembered and
                    // restored.
                    if (nativeBigAd!=null) {
                        if(nativeBigAd.beShow) {
                            nativeBigAd.hide();
                            curTempClosedAd = nativeBigAd;
                        }
                    }
                    if (nativeBannerAd!=null) {
                        if (nativeBannerAd.beShow) {
                            nativeBannerAd.hide();
                            curTempClosedAd = nativeBannerAd;
                        }
                    }
                    if (bannerAd!=null) {
                        if (bannerAd.beShow) {
                            bannerAd.hide();
                            curTempClosedAd = bannerAd;
                        }
                    }
                }
                // banner互斥,后显示的广告范围键再隐藏前显示的广告
                if (bannerTypeList.indexOf(ad)!=-1) {
                    // Hiding an instance that is not shown does nothing, because AdInst.hide
                    // checks beShow.
                    for (AdInst inst: bannerTypeList) {
                        if (inst!=ad) {
                            inst.hide();
                        }
                    }
                    // 子banner显示时，如果插图类有显示则需要先退到后台再显示
                    for (AdInst inst: intersTypeList) {
                        if(inst.beShow) {
                            // Example: showBanner while inters is visible hides the other banner
                            // types, records the banner here and keeps it hidden; when inters
                            // hides, onHide shows it.
                            curTempClosedAd = ad;
                            return false;
                        }
                    }
                }
                return true;
            }
            @Override
            public void onHide(AdInst ad) {
                // 页面隐藏时显示插屏隐藏前的广告类(静态)
                if (intersTypeList.indexOf(ad)!=-1 && curTempClosedAd != null) {
                    // AdInst.onHide has already cleared beShow on the closing ad, so this show
                    // passes the listener unless another interstitial-type ad is still visible.
                    curTempClosedAd.show();
                    curTempClosedAd = null;
                }
            }
        };
        for (AdInst inst : adList) {
            inst.init();
            inst.setListener(onShowHideListener);
        }
        // 999999999 ms is about 11.6 days at one tick every 5 s; onFinish starts a fresh timer, so
        // ticking never stops.
        tickCounter = new AdTickCounter(999999999,5000);
        tickCounter.start();
    }

    /**
     * True only when the inters slot exists and its ad is LOADED.
     */
    public boolean getIntersFlag() {
        return intersAd!=null && intersAd.getFlag();
    }
    /**
     * With nothing loaded, the game gets result code 101 with "0" at once; this method starts no
     * load, so loading is left to the tick.
     */
    public void showInters() {
        if (getIntersFlag()) {
            intersAd.show();
        } else {
            MARSDK.getInstance().onResult(101, "0");
        }
    }

    /**
     * Does nothing when no banner ids are configured; pos is applied before the show.
     */
    public void showBanner(int pos) {
        if (bannerAd!=null) {
            bannerAd.setShowPos(pos);
            bannerAd.show();
        }
    }

    public void hideBanner() {
        if (bannerAd!=null) {
            bannerAd.hide();
        }
    }

    public boolean getRewardVideoFlag() {
        return rewardVideoAd!=null && rewardVideoAd.getFlag();
    }
    /**
     * The in/out flag is cleared before the show; onPause sets it again and the ad's onHide clears
     * it.
     */
    public void showRewardVideo() {
        if (getRewardVideoFlag()) {
            isInoutControllerPass = false;
            rewardVideoAd.show();
        } else {
            // Result code 100 with "0" is reported when the reward video is missing or not yet
            // loaded.
            MARSDK.getInstance().onResult(100, "0");
        }
    }

    public boolean getIntersVideoFlag() {
        return intersVideoAd!=null && intersVideoAd.getFlag();
    }
    public void showIntersVideo() {
        if (getIntersVideoFlag()) {
            isInoutControllerPass = false;
            intersVideoAd.show();
        } else {
            MARSDK.getInstance().onResult(101, "0");
        }
    }

    /**
     * Unlike the other flag getters, this checks only that the slot exists, not that it has
     * loaded.
     */
    public boolean getNativeBigFlag() {
        return nativeBigAd!=null;
    }
    /**
     * Hides native big only if it took the last showNativeBig; otherwise hideNativeBanner applies
     * the same rule one step down the chain.
     */
    public void hideNativeBig() {
        if (nativeBigAd!=null && nowShowAd==NowShowAd.SHOW_NATIVE_BIG) {
            nativeBigAd.hide();
        } else {
            hideNativeBanner();
        }
    }

    /**
     * Falls back only when native big is missing or isLoadErrorLoop is true. While it is merely
     * unloaded, show() sets ready2show so the ad appears once it loads. Example: with 2 ids and 2
     * straight failures it switches to native banner.
     */
    public void showNativeBig() {
        if (nativeBigAd!=null) {
            if(nativeBigAd.getFlag()) {
                nativeBigAd.show();
                nowShowAd = NowShowAd.SHOW_NATIVE_BIG;
            } else if (nativeBigAd.isLoadErrorLoop()) {
                nowShowAd = NowShowAd.SHOW_NATIVE_BANNER;
                showNativeBanner();
            } else {
                nativeBigAd.show();
                nowShowAd = NowShowAd.SHOW_NATIVE_BIG;
            }
        } else {
            nowShowAd = NowShowAd.SHOW_NATIVE_BANNER;
            showNativeBanner();
        }
    }

    /**
     * When native banner shows, nowShowAd keeps whatever the caller set; it changes here only when
     * falling back to the system banner at position 0.
     */
    public void showNativeBanner() {
        if (nativeBannerAd!=null) {
            if(nativeBannerAd.getFlag()) {
                nativeBannerAd.show();
            } else if (nativeBannerAd.isLoadErrorLoop()) {
                nowShowAd = NowShowAd.SHOW_SYSTEM_BANNER;
                showBanner(0);
            } else {
                nativeBannerAd.show();
            }
        } else {
            nowShowAd = NowShowAd.SHOW_SYSTEM_BANNER;
            showBanner(0);
        }
    }

    /**
     * Hides the system banner when native banner is absent or the last request fell through to it.
     */
    public void hideNativeBanner() {
        if (nativeBannerAd != null && nowShowAd!= NowShowAd.SHOW_SYSTEM_BANNER) {
            nativeBannerAd.hide();
        } else {
            hideBanner();
        }
    }

    public boolean getNativeIntersFlag() {
        return nativeIntersAd!=null&&nativeIntersAd.getFlag();
    }
    /**
     * When nothing is loaded it returns without a result callback, unlike showInters.
     */
    public void showNativeInters() {
        if (getNativeIntersFlag()) {
            nativeIntersAd.show();
        }
    }

    /**
     * Clears the in/out flag even when no splash id is set. Request code 1001 is the one
     * onActivityResult checks.
     */
    public void showSplashAd(Activity activity) {
        isInoutControllerPass = false;
        if (TextUtils.isEmpty(splashId)) {
            Log.d(TAG, "showPlashAd failed. splashCodeID is empty");
            return ;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("gamestart",true);
        Intent intent = new Intent(activity, SplashAdActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,  1001);
    }

    /**
     * Set on each activity pause; cleared by shows, by any ad hide and by a 1001/1001 activity
     * result. The resume-time ad appears only while it is true.
     */
    private boolean isInoutControllerPass = false;
    public void setIsInoutControllerPass(Boolean inoutControllerPass) {
        this.isInoutControllerPass = inoutControllerPass;
    }

    /**
     * Passes three gates: in/out control on in MggControl, a non-empty in/out type, and the flag
     * armed by onPause. It then shows the ad the type names if that kind is enabled and, for
     * interstitials, MARGg reports it loaded.
     */
    public void inoutControllerPass() {
        if(!MggControl.getInstance().getInOutControlPass()){
            Log.d(TAG,"inout not limit ");
            return;
        }
        if(TextUtils.isEmpty(MggControl.getInstance().getInOutType())){
            Log.d(TAG,"inout type is empty ");
            return;
        }
        if(!isInoutControllerPass){
            Log.d(TAG," back type not allow ");
            return;
        }
        if(MggControl.getInstance().getInOutType().equals("splash")) {
            if(MggControl.getInstance().getSplashEable()){
                showSplashAd(MARSDK.getInstance().getContext());
            }
        }
        else if(MggControl.getInstance().getInOutType().equals("inters")){
            if(MggControl.getInstance().getIntersEable() && MARGg.getInstance().getIntersFlag()){
                showInters();
            }
        }
        else if(MggControl.getInstance().getInOutType().equals("nativeInters")){
            if(MggControl.getInstance().getNativeIntersEable() && MARGg.getInstance().getNativeIntersFlag()){
                showNativeInters();
            }
        }
        else if(MggControl.getInstance().getInOutType().equals("nativeSplash")){

        }

    }

    /**
     * Each tick calls tick() on every instance in adList.
     */
    class AdTickCounter extends CountDownTimer  {
        public AdTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            for(AdInst inst:adList) {
                inst.tick();
            }
        }
        @Override
        public void onFinish() {
            tickCounter = new AdTickCounter(999999999,5000);
            tickCounter.start();
        }
    }

    /**
     * The callbacks arm the in/out flag on pause, run the in/out check after resume, and disarm
     * the flag when the splash activity returns.
     */
    private void initActivityCallback() {
        MARSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate() {
                super.onCreate();
            }

            @Override
            public void onPause() {
                super.onPause();
                isInoutControllerPass = true;
            }

            @Override
            public void onResume() {
                super.onResume();
                Log.e(TAG," mimo adsdk activtiycallback resume");
                // The check is posted 200 ms later on the resuming thread's looper instead of
                // running inline.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inoutControllerPass();
                    }
                }, 200);
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.d(TAG, "xioami ad sdk onActivityResult requestCode："+requestCode+" resultCode"+resultCode);
                // When the splash activity returns 1001 for request 1001, the flag is cleared;
                // Android delivers this result before onResume, so the following resume shows
                // nothing.
                if(requestCode == 1001 && resultCode == 1001) {
                    isInoutControllerPass = false;
                }
                super.onActivityResult(requestCode, resultCode, data);
            }

        });
    }
}
