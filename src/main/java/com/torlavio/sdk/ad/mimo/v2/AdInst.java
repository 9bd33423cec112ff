/*
 * Base class for one ad slot that rotates through a list of position ids; subclasses supply the
 * SDK calls in the do* hooks and report back through onLoad, onShow and onHide. loadState goes
 * from UNLOAD to LOADING in load and to LOADED in onLoad; a failed load or a failed impression
 * sets it back to UNLOAD, and tick reloads until failures reach twice the id count. show asks the
 * shared Listener first, then shows a loaded ad or sets ready2show so onLoad shows it when it
 * arrives.
 */
package com.torlavio.sdk.ad.mimo.v2;

import android.util.Log;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.SDKParams;
import com.torlavio.sdk.platform.MARPlatform;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.HashMap;

public class AdInst {
    protected static final String TAG = "MARSDK-MimoAd";

    enum LoadState {
        UNLOAD,
        LOADING,
        LOADED,
    }

    public interface Listener {
        public boolean onShow(AdInst ad);
        public void onHide(AdInst ad);
    }

    protected String[] idList;
    /**
     * Index of the next id to try; wraps to 0 past the end, so loads rotate through the shuffled
     * list.
     */
    protected int idx = 0;
    protected String type;
    protected LoadState loadState = LoadState.UNLOAD;
    protected boolean isImpressed = false;
    protected boolean ready2show = false;
    /**
     * Counts failed loads in a row; reset by a successful load and by a show request, which
     * restarts the tick loading after it had stopped.
     */
    protected int errorLoadTimes = 0;
    protected Listener listener;
    protected long lastShowTime = 0;
    protected long recordShowTime = 0;
    /**
     * recordShowTime adds up visible time across hides; once it exceeds recordShowTimeSpace, the
     * next hide drops the ad to UNLOAD so tick loads a fresh one. With the default of 0, any
     * visible time at all does this.
     */
    protected long recordShowTimeSpace = 0;
    protected boolean beShow = false;

    public AdInst(String[] idList, String type) {
        this.idList = idList;
        this.type = type;
    }

    public void init() {
        doInit();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Acts only from UNLOAD. Example with 3 ids: successive loads use indexes 0, 1, 2, then 0
     * again.
     */
    public void load() {
        if (loadState != LoadState.UNLOAD) {
            return ;
        }
        loadState = LoadState.LOADING;
        if (idx>=idList.length) {
            idx = 0;
        }
        Log.d(TAG, "ad load ["+type+"] :"+idx+":"+idList[idx]);
        doLoad(idList[idx++]);
    }

    /**
     * Same rotation as load, without the state check or state change.
     */
    protected String genNextAdId() {
        if (idx>=idList.length) {
            idx = 0;
        }
        Log.d(TAG, "ad genNextAdId ["+type+"] :"+idx+":"+idList[idx]);
        return idList[idx++];
    }

    /**
     * On success a pending ready2show request is shown at once; on failure the state returns to
     * UNLOAD so the next tick retries with the next id.
     */
    protected void onLoad(boolean s,MMAdError e) {
        if (s) {
            Log.d(TAG, "ad onLoad ["+type+"] "+s);
            loadState = LoadState.LOADED;
            errorLoadTimes = 0;
            if (ready2show) {
                doShow();
            }
        } else {
            loadState = LoadState.UNLOAD;
            errorLoadTimes++;
            Log.d(TAG, "ad onLoad ["+type+"] "+s + ".code:"+(e!=null?e.errorCode:"null")+" msg:"+(e!=null?e.errorMessage:"null"));
        }
    }

    public void show() {
        HashMap<String, String>hashMap = new HashMap<>();
        hashMap.put("type",type);
        hashMap.put("event","show");
        MARPlatform.getInstance().UmCustomEvent("sdk_ad_event", new SDKParams(hashMap));
        // The analytics event above is sent even when this call is ignored because the ad is
        // already shown or waiting to show.
        if (beShow || ready2show) {
            errorLoadTimes = 0;
            return ;
        }
        // The listener must be set (initAd does this); a refusal leaves beShow false and
        // ready2show unchanged.
        boolean ret = listener.onShow(this);
        if(!ret) {
            return;
        }
        beShow = true;
        if (isImpressed) {
            return ;
        }
        Log.d(TAG, "ad show ["+type+"] "+loadState.toString());
        if (loadState != LoadState.LOADED) {
            ready2show = true;
            errorLoadTimes = 0;
            return ;
        }
        doShow();
    }

    /**
     * lastShowTime is stamped on success or failure; a failed impression also sets UNLOAD for a
     * reload.
     */
    protected void onShow(boolean s) {
        Log.d(TAG, "ad onShow ["+type+"] "+s);
        isImpressed = s;

        HashMap<String, String>hashMap = new HashMap<>();
        hashMap.put("type",type);
        hashMap.put("event","onShow");
        hashMap.put("success",s+"");
        MARPlatform.getInstance().UmCustomEvent("sdk_ad_event", new SDKParams(hashMap));

        // Reports successful impressions to the game: 105 for inters, 106 for intersVideo, 103 for
        // nativeInter.
        if(s && type.equals("inters")){
            MARSDK.getInstance().onResult(105,"");
        }else if(s && type.equals("intersVideo")){
            MARSDK.getInstance().onResult(106,"");
        } else if (s && type.equals("nativeInter")) {
            MARSDK.getInstance().onResult(103,"");
        }

        lastShowTime = System.currentTimeMillis();
        if (!s) {
            loadState = LoadState.UNLOAD;
        }
    }

    public void hide() {
        if (!beShow) {
            return ;
        }
        doHide();
    }

    protected void onHide() {
        Log.d(TAG, "ad onHide ["+type+"] ");
        AdCtrl.Inst().setIsInoutControllerPass(false);
        beShow = false;
        // Example: shown for 3000 ms with recordShowTimeSpace 0: recordShowTime becomes 3000,
        // which is above 0, so it resets to 0 and the state becomes UNLOAD.
        if (isImpressed && loadState != LoadState.LOADING && lastShowTime>0) {
            recordShowTime += Math.abs(System.currentTimeMillis() - lastShowTime);
            if (recordShowTime > recordShowTimeSpace) {
                recordShowTime = 0;
                loadState = LoadState.UNLOAD;
            }
            lastShowTime = 0;
        }
        isImpressed = false;
        ready2show = false;
        listener.onHide(this);
    }

    /**
     * Example: with 2 ids, tick stops calling load after 4 failures in a row and only runs doTick
     * until a show request resets the count.
     */
    protected void tick() {
        if (loadState != LoadState.UNLOAD) {
            doTick();
            return ;
        }
        if (errorLoadTimes>=idList.length*2) {
            // 自动加载加载出错累积次数由广告id数决定,确保每个id至少有2次加载失败再结束循环
            doTick();
            return ;
        }
        load();
    }

    protected void doInit() {}
    protected void doLoad(String code) {}
    protected void doShow() {}
    protected void doHide() {}
    protected void doTick() {}

    public boolean getFlag() {return loadState==LoadState.LOADED;}

    /**
     * Turns true at one failure per id, half the count at which tick stops reloading.
     */
    public boolean isLoadErrorLoop() {
        return errorLoadTimes >= idList.length; // 当加载失败次数大于广告id时表示加载失败轮循
    }
}
