/*
 * Checks SocialXiGua's sign-in flow against the XG SDK singleton, which records calls and role
 * reports and posts its answers to the main looper. Results are the codes the listener receives:
 * here a login reports 5, a failed or cancelled login 6, and a logout 9. Behaviour differs by
 * channel, so each test sets the xgsdk.channel property before building the plug-in. The tests
 * drive the looper by hand to control when posted work and delays run.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xgsdk.client.api.XGSDK;
import com.xgsdk.client.api.entity.RoleInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialXiGuaTest {
    private final List<Integer> results = new ArrayList<Integer>();
    /**
     * One instance serves the whole run, so setUp clears its records.
     */
    private final XGSDK sdk = XGSDK.getInstance();
    private Cocos2dxActivity activity;
    private SocialXiGua social;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        SocialWrapper.setOnSocialResultListener((plugin, code, msg) -> results.add(code));
        sdk.calls.clear();
        sdk.roles.clear();
        // Drains tasks that an earlier test left posted, so their answers do not land in this
        // test's results.
        idle();
    }

    @After
    public void tearDown() {
        // The channel is a JVM-wide property, so it is cleared to keep one test's channel out of
        // others.
        System.clearProperty("xgsdk.channel");
    }

    /**
     * Runs no looper tasks itself, so whatever construction and configuration post is still
     * pending when it returns.
     */
    private void start(String channel) {
        System.setProperty("xgsdk.channel", channel);
        social = new SocialXiGua(activity);
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("verifyUrl", "http://verify");
        info.put("customParams", "cp");
        social.configDeveloperInfo(info);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int drawable(String name) {
        // Looks up a drawable's resource id by name (0 if none exists) to compare with the image
        // an ImageView was created from.
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    @Test
    public void loginBeforeInitIsReplayedAndResultsAreKept() {
        start("mi");
        // Called before the posted init answer has run; idle then runs init and the replayed
        // login, which reports 5 once.
        social.login();
        idle();
        assertEquals(Arrays.asList(5), results);
        assertEquals("xg_mi", social.getValue("channelId"));
        assertTrue(social.getValue("authInfo").contains("cp"));
        assertEquals("", social.getValue("missing"));

        // Calls the callback directly, as a person failing or cancelling at the SDK screen would;
        // each call reports 6 at once.
        sdk.getUserCallBack().onLoginFail(1, "", "");
        sdk.getUserCallBack().onLoginCancel(1, "");
        assertEquals(Arrays.asList(5, 6, 6), results);
    }

    @Test
    public void resultsWhilePausedAreHeldUntilNativeResume() {
        start("mi");
        idle();
        // While paused, the login result is held back from the listener.
        social.onPause();
        social.login();
        idle();
        assertEquals(Collections.emptyList(), results);
        social.onNativeResume();
        // The second native resume delivers nothing more, so held results are passed on once.
        social.onNativeResume();
        assertEquals(Arrays.asList(5), results);
    }

    @Test
    public void logoutAndSwitchAccountReachTheSdk() {
        start("mi");
        idle();
        social.logout();
        idle();
        assertEquals(Arrays.asList(9), results);
        // switchAccount makes the SDK log out and log in again, which adds 9 and then 5.
        social.switchAccount();
        idle();
        assertEquals(Arrays.asList(9, 9, 5), results);
        assertEquals(Arrays.asList("logout", "switchAccount", "logout", "login"), sdk.calls);
    }

    @Test
    public void kaopuAnswersAnExistingLoginAndSwallowsTheLoginAfterLogout() {
        start("kaopu");
        // A second login while signed in is answered with 5 without another SDK login.
        social.login();
        idle();
        social.login();
        idle();
        assertEquals(Arrays.asList(5, 5), results);
        assertEquals(Arrays.asList("login"), sdk.calls);

        social.logout();
        idle();
        // After logout this login reports nothing, and across it and the next login the SDK sees
        // only one more login call.
        social.login();
        idle();
        assertEquals(Arrays.asList(5, 5, 9), results);
        social.login();
        idle();
        assertEquals(Arrays.asList(5, 5, 9, 5), results);
        assertEquals(Arrays.asList("login", "logout", "login"), sdk.calls);
    }

    @Test
    public void overlayChannelShowsTheOverlayUntilLoginAt2500ms() {
        start("baidu");
        social.login();
        FrameLayout frame = activity.getFrameLayout();
        // Runs only the first posted task, which puts the black overlay over the game frame.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, frame.getChildCount());
        ImageView overlay = (ImageView) frame.getChildAt(0);
        assertEquals(drawable("black"), shadowOf(overlay.getDrawable()).getCreatedFromResId());

        idle();
        assertEquals(drawable("loading"), shadowOf(overlay.getDrawable()).getCreatedFromResId());
        // the fade starts at 2300 ms, and its frames move the clock on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2299));
        assertEquals(1, frame.getChildCount());
        assertEquals(Collections.emptyList(), results);
        // 2299 plus 201 brings the clock to 2500 ms, after which the overlay is removed and the
        // login reports 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(201));
        idle();
        assertEquals(0, frame.getChildCount());
        assertEquals(Arrays.asList(5), results);
    }

    @Test
    public void initFailShowsTheDialogButHuaweiRetries() {
        start("huawei");
        idle();
        // On huawei an init failure sends initSDK again and no dialog appears.
        sdk.getUserCallBack().onInitFail(1, "", "");
        idle();
        assertEquals(Arrays.asList("initSDK"), sdk.calls);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The channel is read when the failure arrives, so changing the property here changes the
        // outcome: a dialog shows and init is not retried.
        System.setProperty("xgsdk.channel", "mi");
        sdk.getUserCallBack().onInitFail(1, "", "");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("初始化失败，请重启游戏", shadowOf(dialog).getMessage().toString());
        assertEquals("关闭游戏", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(Arrays.asList("initSDK"), sdk.calls);
    }

    private void resumeDuringLogin(String channel) throws InterruptedException {
        start(channel);
        idle();
        social.login();
        // doLogin runs; the SDK's answer is dropped, so the login is still in progress
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        // onResume during an unanswered login is the case the cancel timer covers.
        social.onResume();
        // A real sleep, because idleFor only moves the looper clock; idle then runs what was
        // posted in the meantime.
        Thread.sleep(2500);
        idle();
    }

    @Test
    public void cancelTimerReportsAnUnansweredLoginOnlyOnItsChannels() throws InterruptedException {
        resumeDuringLogin("yingyongbao");
        assertEquals(Arrays.asList(6), results);
        results.clear();
        resumeDuringLogin("mi");
        assertFalse(results.contains(6));
    }

    @Test
    public void jinritoutiaoDelaysTheSdkLogin() {
        start("jinritoutiao");
        idle();
        social.login();
        // On jinritoutiao the SDK login waits 1500 ms: there is no call at 1499 ms, and the call
        // and its 5 come one millisecond later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals(Collections.emptyList(), sdk.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        idle();
        assertEquals(Arrays.asList("login"), sdk.calls);
        assertEquals(Arrays.asList(5), results);
    }

    @Test
    public void roleReportsBuildTheRoleInfo() throws Exception {
        start("mi");
        JSONObject role = new JSONObject().put("RoleID", "r1").put("RoleName", "").put("Uid", "u1")
                .put("ServerID", "12").put("ServerName", "Alpha").put("RoleLevel", "30")
                .put("RegTime", "1500000000000");
        // An empty role name becomes "noname", server and zone names become "12 Alpha", the
        // created role reports level 1 although RoleLevel is 30, and RegTime milliseconds give the
        // creation date.
        social.GameRegister(role);
        social.GameLogin(role);
        social.GameRoleLevelUpgrade(role);
        RoleInfo created = sdk.roles.get("onCreateRole");
        assertEquals("noname", created.roleName);
        assertEquals("12 Alpha", created.serverName);
        assertEquals("12 Alpha", created.zoneName);
        assertEquals("1", created.roleLevel);
        assertEquals(new Date(1500000000000L), created.roleCreateTime);
        assertEquals("30", sdk.roles.get("onEnterGame").roleLevel);
        assertEquals("30", sdk.roles.get("onRoleLevelup").roleLevel);

        sdk.roles.clear();
        // A RegTime that is not a number stops all three reports, not only the one for a new role.
        role.put("RegTime", "soon");
        social.GameRegister(role);
        social.GameLogin(role);
        social.GameRoleLevelUpgrade(role);
        assertTrue(sdk.roles.isEmpty());
    }
}
