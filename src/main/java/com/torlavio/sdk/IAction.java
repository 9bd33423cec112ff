package com.torlavio.sdk;

/**
 * A plug-in that reports the game's actions; MARSDK keeps the one it creates at init.
 */
public interface IAction {
    /**
     * Callers ask with the method's name before calling it, as UmCustomEvent does with
     * "customEvent".
     */
    boolean isSupportMethod(String methodName);
    void register(SDKParams sdkParams);
    void login(SDKParams sdkParams);
    void createRole(SDKParams sdkParams);
    void enterGame(SDKParams sdkParams);
    void levelUp(SDKParams sdkParams);
    void task(SDKParams sdkParams);
    void buy(SDKParams sdkParams);
    void purchase(SDKParams sdkParams);
    void customEvent(String eventName, SDKParams sdkParams);
}
