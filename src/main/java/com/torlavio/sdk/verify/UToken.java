package com.torlavio.sdk.verify;

/** The result of a login check, as IMARSDKListener.onAuthResult hands it on. */
public class UToken {
}
