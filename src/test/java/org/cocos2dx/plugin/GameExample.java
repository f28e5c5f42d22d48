/*
 * Runs a whole game session against both plug-ins under Robolectric and prints each result instead
 * of asserting. It covers social sign-in and the channel values it leaves, three role reports and
 * what the XG SDK recorded, Elva init, user and support view, and finally sign-out. Plug-in work
 * is posted to the main looper, so each phase ends with runLooper before its output is read.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xgsdk.client.api.XGSDK;
import com.xgsdk.client.api.entity.RoleInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import net.cs30.elva.chatservice.ElvaChatServiceHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the game's part with the two plug-ins and prints what comes back.
 * Run it with mvn -B test -Dtest=GameExample (a channel with -Dxgsdk.channel=baidu).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Moves the looper clock 3000 ms and runs each task due by then, which covers delayed answers
     * such as the 2500 ms login on overlay channels.
     */
    private static void runLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    @Test
    public void run() throws Exception {
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // Sends android.util.Log output to standard out, so plug-in log lines appear among the
        // prints.
        ShadowLog.stream = System.out;
        // Each social result prints as the plug-in's simple class name, the code and the message.
        SocialWrapper.setOnSocialResultListener((plugin, code, msg) ->
                System.out.println(plugin.getClass().getSimpleName() + " " + code + " " + msg));
        SocialXiGua social = new SocialXiGua(activity);
        AnalyticsElva elva = new AnalyticsElva(activity);

        Hashtable<String, String> cpInfo = new Hashtable<String, String>();
        cpInfo.put("verifyUrl", "http://localhost/verify");
        cpInfo.put("customParams", "game=demo");
        social.configDeveloperInfo(cpInfo);
        // The login and the SDK's answers are posted, so the values read below are present only
        // after runLooper.
        social.login();
        runLooper();
        System.out.println("channelId: " + social.getValue("channelId"));
        System.out.println("authInfo: " + social.getValue("authInfo"));
        // RegTime is the current time in milliseconds, the form the role report turns into a
        // creation date.
        JSONObject role = new JSONObject().put("RoleID", "1001").put("RoleName", "Hero").put("Uid", "u1")
                .put("ServerID", "12").put("ServerName", "Alpha").put("RoleLevel", "30")
                .put("RegTime", String.valueOf(System.currentTimeMillis()));
        social.GameRegister(role);
        social.GameLogin(role);
        social.GameRoleLevelUpgrade(role);
        // roles is keyed by report method and keeps insertion order, so each of the three reports
        // prints once, in the order made.
        for (Map.Entry<String, RoleInfo> e : XGSDK.getInstance().roles.entrySet()) {
            RoleInfo r = e.getValue();
            System.out.println("XGSDK " + e.getKey() + ": " + r.roleName + ", level " + r.roleLevel
                    + ", server " + r.serverName + ", created " + r.roleCreateTime);
        }

        // The token is given before configuration; the plug-in keeps it and registers it after
        // init.
        elva.registerDeviceToken("device-token");
        Hashtable<String, String> devInfo = new Hashtable<String, String>();
        devInfo.put("AppID", "demo_app");
        devInfo.put("AppKey", "demo_key");
        devInfo.put("domainName", "demo.localhost");
        elva.configDeveloperInfo(devInfo);
        elva.login(new JSONObject().put("userIdentifier", "u1").put("userName", "Hero").put("zoneIndex", "12"));
        Hashtable<String, String> adsInfo = new Hashtable<String, String>();
        adsInfo.put("FAQ", "1");
        adsInfo.put("viplevel", "3");
        adsInfo.put("server", "12");
        adsInfo.put("channel", "demo");
        adsInfo.put("playerID", "u1");
        adsInfo.put("playerName", "Hero");
        // Runs the posted init, token registration and login before showAds, which reads them at
        // once.
        runLooper();
        elva.showAds(adsInfo, 0);
        System.out.println("Elva init: " + ElvaChatServiceHelper.appId + " " + ElvaChatServiceHelper.appKey + " "
                + ElvaChatServiceHelper.domain + ", token " + ElvaChatServiceHelper.deviceToken);
        System.out.println("Elva user: " + ElvaChatServiceHelper.userId + " " + ElvaChatServiceHelper.userName
                + ", server " + ElvaChatServiceHelper.serverId);
        System.out.println("Elva shows " + ElvaChatServiceHelper.shownView + " with " + ElvaChatServiceHelper.shownConfig
                + (ElvaChatServiceHelper.shownArgs == null ? "" : " " + Arrays.asList(ElvaChatServiceHelper.shownArgs)));

        social.logout();
        // Lets the logout answer arrive so the listener prints it.
        runLooper();
    }
}
