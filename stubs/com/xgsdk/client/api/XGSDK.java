/*
 * Stand-in for the XG channel sign-in SDK, which is not rebuilt here. It keeps the UserCallBack and
 * answers later on the main thread, as the SDK does: init succeeds, a login succeeds with an
 * authInfo made from the channel and the custom parameters, a logout finishes. The answers a person
 * gives at the SDK's screen (fail, cancel) come through getUserCallBack(). It notes each call in
 * calls and each role report in roles, under the call's name.
 */
package com.xgsdk.client.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xgsdk.client.api.callback.UserCallBack;
import com.xgsdk.client.api.entity.RoleInfo;
import com.xgsdk.client.api.utils.XGInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XGSDK {
    private static final XGSDK sInstance = new XGSDK();
    private UserCallBack mUserCallBack;
    public final List<String> calls = new ArrayList<String>();
    public final Map<String, RoleInfo> roles = new LinkedHashMap<String, RoleInfo>();

    public static XGSDK getInstance() {
        return sInstance;
    }

    public UserCallBack getUserCallBack() {
        return mUserCallBack;
    }

    private void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private void answerInit() {
        later(new Runnable() {
            public void run() {
                mUserCallBack.onInitSuccess(0, "", XGInfo.getChannelId());
            }
        });
    }

    public void setUserCallBack(UserCallBack callBack) {
        mUserCallBack = callBack;
        answerInit();
    }

    public void callXGMethod(String method, String params) {
        calls.add(method);
        if ("initSDK".equals(method)) {
            answerInit();
        }
    }

    public void login(Activity activity, final String customParams) {
        calls.add("login");
        later(new Runnable() {
            public void run() {
                mUserCallBack.onLoginSuccess(0, "channel=" + XGInfo.getChannelId() + "&customParams=" + customParams);
            }
        });
    }

    public void logout(Activity activity, String customParams) {
        calls.add("logout");
        later(new Runnable() {
            public void run() {
                mUserCallBack.onLogoutFinish(0, "");
            }
        });
    }

    public void switchAccount(Activity activity, String customParams) {
        calls.add("switchAccount");
        logout(activity, customParams);
        login(activity, customParams);
    }

    public void releaseResource(Activity activity, String params) {
        calls.add("releaseResource");
    }

    public void onCreateRole(RoleInfo roleInfo) {
        roles.put("onCreateRole", roleInfo);
    }

    public void onEnterGame(RoleInfo roleInfo) {
        roles.put("onEnterGame", roleInfo);
    }

    public void onRoleLevelup(RoleInfo roleInfo) {
        roles.put("onRoleLevelup", roleInfo);
    }
}
