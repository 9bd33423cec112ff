/*
 * The game registers these through MARSDK.setSDKListener; MARSDK.onResult calls onResult on each
 * one.
 */
package com.torlavio.sdk.base;

import com.torlavio.sdk.verify.UToken;

public interface IMARSDKListener {
    void onLoginResult(String data);
    void onAuthResult(UToken authResult);
    void onPayResult(int code, String data);
    void onResult(int code, String data);
    void onLogout();
    void onSwitchAccount(String data);
    void onRedeemResult(String result);
}
