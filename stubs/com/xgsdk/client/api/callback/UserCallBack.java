/*
 * Stand-in for the XG sign-in SDK's user callback, which is not rebuilt here: the answers that the
 * SDK gives to the game.
 */
package com.xgsdk.client.api.callback;

public interface UserCallBack {
    void onInitSuccess(int code, String msg, String channelCode);
    void onInitFail(int code, String msg, String channelCode);
    void onLoginSuccess(int code, String authInfo);
    void onLoginFail(int code, String msg, String channelCode);
    void onLoginCancel(int code, String msg);
    void onLogoutFinish(int code, String msg);
}
