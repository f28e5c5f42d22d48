/*
 * Checks AnalyticsElva against ElvaChatServiceHelper, whose static fields keep the last value each
 * call received. Configuration, token registration and login go through main-thread posts, so
 * tests run the Robolectric main looper with idle() before asserting. showAds is checked without
 * idling, so its effects are expected at once. Each test starts from a fresh activity, a fresh
 * plug-in and cleared helper fields.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import net.cs30.elva.chatservice.ElvaChatServiceHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsElvaTest {
    private Cocos2dxActivity activity;
    private AnalyticsElva elva;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        elva = new AnalyticsElva(activity);
        // The helper's fields are static and outlive a test, so they are cleared; otherwise values
        // from an earlier test could satisfy the asserts.
        ElvaChatServiceHelper.reset();
    }

    private void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void configure() {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("AppID", "id");
        info.put("AppKey", "key");
        info.put("domainName", "help.example");
        elva.configDeveloperInfo(info);
    }

    /**
     * Builds a Hashtable from alternating key and value arguments, so it needs an even count.
     */
    private Hashtable<String, String> ads(String... pairs) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            info.put(pairs[i], pairs[i + 1]);
        }
        return info;
    }

    @Test
    public void initRunsOnceOnTheMainThreadAndRegistersTheKeptToken() {
        elva.registerDeviceToken("early");
        configure();
        // configDeveloperInfo posts the init instead of calling it, so nothing reaches the helper
        // until the looper runs.
        assertNull(ElvaChatServiceHelper.appId);
        idle();
        assertEquals(activity, ElvaChatServiceHelper.activity);
        // The expected list follows the helper's field order key, domain, id, not the order the
        // map was filled.
        assertEquals(Arrays.asList("key", "help.example", "id"), Arrays.asList(
                ElvaChatServiceHelper.appKey, ElvaChatServiceHelper.domain, ElvaChatServiceHelper.appId));
        // A token given before configuration is kept and registered once the init has run.
        assertEquals("early", ElvaChatServiceHelper.deviceToken);

        configure();
        elva.registerDeviceToken("late");
        idle();
        // A second configure does not init again, and a token given after init is registered on
        // the next idle.
        assertEquals(1, ElvaChatServiceHelper.initCount);
        assertEquals("late", ElvaChatServiceHelper.deviceToken);
        // A null token is ignored, so "late" stays registered.
        elva.registerDeviceToken(null);
        idle();
        assertEquals("late", ElvaChatServiceHelper.deviceToken);
    }

    @Test
    public void loginSetsTheUserAndStopsAtABadZone() throws Exception {
        // zoneIndex "12" is parsed to the integer server id 12.
        elva.login(new JSONObject().put("userIdentifier", "u1").put("userName", "Ann").put("zoneIndex", "12"));
        idle();
        assertEquals("u1", ElvaChatServiceHelper.userId);
        assertEquals(Integer.valueOf(12), ElvaChatServiceHelper.serverId);
        assertEquals("Ann", ElvaChatServiceHelper.userName);

        ElvaChatServiceHelper.reset();
        // With zoneIndex "x" the user id is still set but neither the server id nor the name is,
        // so the id is set before the zone is parsed and the name only after parsing succeeds.
        elva.login(new JSONObject().put("userIdentifier", "u2").put("userName", "Bob").put("zoneIndex", "x"));
        idle();
        assertEquals("u2", ElvaChatServiceHelper.userId);
        assertNull(ElvaChatServiceHelper.serverId);
        assertNull(ElvaChatServiceHelper.userName);
    }

    @Test
    public void showAdsOpensTheAskedViewWithTags() {
        // The FAQ key picks the FAQ list, and viplevel 3, server 12 and channel baidu become the
        // tags vip3, s12 and baidu.
        elva.showAds(ads("FAQ", "1", "viplevel", "3", "server", "12", "channel", "baidu",
                "playerID", "p1", "playerName", "Ann"), 0);
        assertEquals("FAQ", ElvaChatServiceHelper.shownView);
        assertEquals(Arrays.asList("Ann", "p1", 12), Arrays.asList(ElvaChatServiceHelper.userName,
                ElvaChatServiceHelper.userId, ElvaChatServiceHelper.serverId));
        Map meta = (Map) ElvaChatServiceHelper.shownConfig.get("hs-custom-metadata");
        assertEquals(Arrays.asList("vip3", "s12", "baidu"), meta.get("hs-tags"));

        elva.registerDeviceToken("tok");
        idle();
        // Conversation opens the chat view "Elva" with name, id, the token registered above,
        // server 7 as an int and the flag "1".
        elva.showAds(ads("Conversation", "1", "server", "7", "playerID", "p2", "playerName", "Bob"), 0);
        assertEquals("Elva", ElvaChatServiceHelper.shownView);
        assertEquals(Arrays.asList("Bob", "p2", "tok", 7, "1"), Arrays.asList(ElvaChatServiceHelper.shownArgs));

        ElvaChatServiceHelper.reset();
        // Without server, playerID and playerName the FAQ list is not shown at all.
        elva.showAds(ads("FAQ", "1", "viplevel", "3"), 0);
        assertNull(ElvaChatServiceHelper.shownView);
    }
}
