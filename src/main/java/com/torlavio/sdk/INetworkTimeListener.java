/*
 * Receives the network time on success, or the local clock on failure.
 */
package com.torlavio.sdk;

public interface INetworkTimeListener {
    void onSuccess(long timeInMillis);
    void onFail(long timeInMillis);
}
