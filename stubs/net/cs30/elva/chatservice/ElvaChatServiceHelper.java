/*
 * Stand-in for the Elva customer-service SDK, which is not rebuilt here. It keeps each value it is
 * given, and for the two show calls which view was asked for, with its arguments and config.
 */
package net.cs30.elva.chatservice;

import android.app.Activity;

import java.util.Map;

public class ElvaChatServiceHelper {
    public static Activity activity;
    public static String appKey, domain, appId, deviceToken, userId, userName;
    public static Integer serverId;
    /** The view last shown: "FAQ", or the first argument of showElvaChatServiceFrom2dx. */
    public static String shownView;
    /** The other arguments of showElvaChatServiceFrom2dx: name, id, token, server id, flag. */
    public static Object[] shownArgs;
    public static Map shownConfig;
    public static int initCount;

    public static void reset() {
        activity = null;
        appKey = domain = appId = deviceToken = userId = userName = shownView = null;
        serverId = null;
        shownArgs = null;
        shownConfig = null;
        initCount = 0;
    }

    public static void init(Activity activity, String appKey, String domain, String appId) {
        ElvaChatServiceHelper.activity = activity;
        ElvaChatServiceHelper.appKey = appKey;
        ElvaChatServiceHelper.domain = domain;
        ElvaChatServiceHelper.appId = appId;
        initCount++;
    }

    public static void registerDeviceToken(String token) {
        deviceToken = token;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setServerId(int id) {
        serverId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void showFAQList(Map config) {
        shownView = "FAQ";
        shownArgs = null;
        shownConfig = config;
    }

    public static void showElvaChatServiceFrom2dx(String view, String userName, String userId,
            String token, int serverId, String flag, Map config) {
        shownView = view;
        shownArgs = new Object[] { userName, userId, token, serverId, flag };
        shownConfig = config;
    }
}
