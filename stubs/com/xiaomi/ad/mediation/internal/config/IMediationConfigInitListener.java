package com.xiaomi.ad.mediation.internal.config;

/** Stand-in for the ad network's SDK: how its start ends. */
public interface IMediationConfigInitListener {
    void onSuccess();
    void onFailed(int errorCode);
}
