/*
 * Bridges a game's social-login plugin interface to a channel login SDK. configDeveloperInfo
 * registers the SDK user callback, for some channel ids only after a full-screen overlay is added.
 * onInitSuccess then either fades and removes that overlay or goes straight to processLogin, which
 * marks init done and runs any login requested earlier. login waits for init, otherwise reaches
 * doLogin, which sets mLoginState to STATE_LOGING_INIT; SDK callbacks set the final state and
 * report through SocialWrapper.onSocialResult, buffering the result in mCurrentPendingState while
 * paused until onNativeResume. For some channels, a timer reports failure if login is still in
 * progress after the activity returns. The Game* methods send role data built from JSON to the
 * SDK.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xgsdk.client.api.XGSDK;
import com.xgsdk.client.api.callback.UserCallBack;
import com.xgsdk.client.api.entity.RoleInfo;
import com.xgsdk.client.api.utils.XGInfo;

import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class SocialXiGua implements InterfaceSocial {
    final static String TAG = "SocialXiGua";
    /**
     * Delay in milliseconds that login adds before doLogin for two channel ids.
     */
    private final int LOGIN_DELAY = 1500;
    private SocialXiGua mSocialXiGua;
    /**
     * Login result held back while the game is paused, delivered and reset by onNativeResume;
     * there is only one slot, so a later callback overwrites an earlier one.
     */
    private static final int PENDING_STATE_NONE = 0;
    private static final int PENDING_STATE_SUCCESS = 1;
    private static final int PENDING_STATE_FAILED = 2;
    private String mAppID;
    private String mAppKey;
    private String mCustomParams;
    private String mVerifyUrl;
    private Context mContext = null;
    /**
     * Filled by onLoginSuccess with uid, authInfo and channelId, and read back through getValue.
     */
    private Hashtable<String, String> mDictinaryData = new Hashtable<String, String>();
    /**
     * Becomes true only in processLogin, after the SDK reports init success.
     */
    private boolean mIsXiGuaInited = false;
    /**
     * Set when login is requested before init finishes, so processLogin replays the request.
     */
    private boolean mIsLogin = false;
    private boolean mIsXiGuaConfiged = false;
    private boolean mIsGamePaused = false;
    private boolean mHasLogined = false;
    private boolean mManualLogout = false;
    /**
     * Set when a logout finishes on one channel id; the next login call on that channel clears it
     * and skips its SDK login once.
     */
    private boolean mAutoLogout = false;
    private int mCurrentPendingState = PENDING_STATE_NONE;
    /**
     * 0 until the first doLogin, then one of the STATE_LOGING_ values below.
     */
    private int mLoginState = 0;
    static final int STATE_LOGING_INIT = 1;
    static final int STATE_LOGING_SUCCESS = 2;
    static final int STATE_LOGING_FAILED = 3;
    /**
     * Non-null while a cancel check is scheduled, which keeps startCancelCheckTimer from arming a
     * second one.
     */
    private Timer mTimer = null;
    /**
     * Overlay view, non-null from addScreenSplash until splashScreen removes it.
     */
    private ImageView mImageView = null;

    private void setLoginState(int iState) {
        mLoginState = iState;
    }

    public SocialXiGua(Context context) {
        mIsXiGuaConfiged = false;
        mContext = context;
        mSocialXiGua = this;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // save values to java context
        Log.d(TAG, "configDeveloperInfo");
        // Overwritten on every call, even after the first one; mCustomParams is what doLogin
        // passes to the SDK login.
        mVerifyUrl = cpInfo.get("verifyUrl");
        mCustomParams = cpInfo.get("customParams");

        // Only the first call registers the SDK callback; later calls just refresh the two values
        // above.
        if (!mIsXiGuaConfiged) {
                mIsXiGuaConfiged = true;
                String channelId = XGInfo.getChannelId();
                // For these channel ids, the overlay is added on the main thread before the
                // callback is set, so it already exists when onInitSuccess calls splashScreen.
                // Other channels set the callback at once on the calling thread.
                if (!channelId.isEmpty() && (channelId.equals("baidu") || channelId.equals("tt") || channelId.equals("linnyou") || channelId.equals("37wan") || channelId.equals("uc"))) {
                    // SDK 初始化画面
                    PluginWrapper.runOnMainThread(new Runnable(){
                        public void run(){
                            if(!mIsXiGuaInited) {
                                            addScreenSplash();
                            }
                            setupUserCallback();
                        }
                    });
                } else {
                    setupUserCallback();
                }
        }
    }

    /**
     * Waits 1800 ms, or 3000 ms for one channel id, then reports failure if login is still at
     * STATE_LOGING_INIT. A success or failure callback that arrives earlier changes the state, so
     * the check reports nothing.
     */
    public void startCancelCheckTimer() {
        if(null == mTimer) {
            Log.d(TAG, "startCancelCheckTimer 1");
            int delayTime = 1800;
            String channelId = XGInfo.getChannelId();
            if (!channelId.isEmpty() && channelId.equals("yingyongbaoysdk")) {
                    delayTime = 3000;
            }

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "startCancelCheckTimer 2");
                    // This runs on the Timer thread, so the check is posted to the main thread,
                    // where the SDK's callbacks set the login state. Clearing mTimer lets a later
                    // onResume or onActivityResult arm a new check.
                    PluginWrapper.runOnMainThread(new Runnable(){
                        public void run(){
                            mTimer.cancel();
                            mTimer = null;

                            // login still in progress: report it as failed
                            if(STATE_LOGING_INIT == mLoginState){
                                SocialWrapper.onSocialResult(mSocialXiGua, 6, "");
                                setLoginState(STATE_LOGING_FAILED);
                                Log.d(TAG, "startCancelCheckTimer 3");
                            }
                        }
                    });
                }
            }, delayTime);
        }
    }
    
    /**
     * Registers one callback object with the SDK; every login, logout and init result reaches this
     * class through it.
     */
    public void setupUserCallback() {
        XGSDK.getInstance().setUserCallBack(new UserCallBack() {

            @Override
            public void onLogoutFinish(int code, String msg) {
                Log.d(TAG, "onLogoutFinish");
                // Clearing this makes the next login on the one channel id that checks mHasLogined
                // go through the SDK again instead of re-reporting success.
                mHasLogined = false;
                String channelId = XGInfo.getChannelId();
                if (!channelId.isEmpty() && channelId.equals("kaopu")) {
                    mManualLogout = false;
                    mAutoLogout = true;
                }
                SocialWrapper.onSocialResult(mSocialXiGua, 9, "");
            }

            @Override
            public void onLoginSuccess(int code, String authInfo) {
                Log.d(TAG, "authInfo: \n"+authInfo);
                mHasLogined = true;
                // uid is stored as a fixed string; channelId gets an "xg_" prefix, e.g. channel
                // "abc" becomes "xg_abc".
                mDictinaryData.put("uid", "??");
                mDictinaryData.put("authInfo", authInfo);
                mDictinaryData.put("channelId", "xg_" + XGInfo.getChannelId());
                // While paused, the result is only recorded and onNativeResume sends it later;
                // otherwise it is sent now with the same code 5.
                if (mIsGamePaused) {
                    mCurrentPendingState = PENDING_STATE_SUCCESS;
                } else {
                    SocialWrapper.onSocialResult(mSocialXiGua,
                            5, "");
                }
                setLoginState(STATE_LOGING_SUCCESS);
            }

            @Override
            public void onLoginFail(int code, String msg, String channelCode) {
                Log.d(TAG, "onLoginFail");
                if (mIsGamePaused) {
                    mCurrentPendingState = PENDING_STATE_FAILED;
                } else {
                    SocialWrapper.onSocialResult(mSocialXiGua,
                            6, "");
                }
                setLoginState(STATE_LOGING_FAILED);
            }

            @Override
            public void onLoginCancel(int code, String msg) {
                // A cancel is reported exactly like a failure: code 6, or PENDING_STATE_FAILED
                // while paused.
                Log.d(TAG, "onLoginCancel");
                if (mIsGamePaused) {
                    mCurrentPendingState = PENDING_STATE_FAILED;
                } else {
                    SocialWrapper.onSocialResult(mSocialXiGua,
                            6, "");
                }
                setLoginState(STATE_LOGING_FAILED);
            }

            @Override
            public void onInitSuccess(int code, String msg, String channelCode) {
                Log.d(TAG, "onInitSuccess");
                // Same channel list as in configDeveloperInfo. For those channels, processLogin
                // runs only after the splash finishes, about 2500 ms later; every other channel
                // logs in immediately.
                String channelId = XGInfo.getChannelId();
                if (!channelId.isEmpty() && (channelId.equals("baidu") || channelId.equals("tt") || channelId.equals("linnyou") || channelId.equals("37wan") || channelId.equals("uc"))) {
                        // SDK 初始化画面已启动
                        splashScreen();
                } else {
                        processLogin();
                }
            }

            @Override
            public void onInitFail(int code, String msg, String channelCode) {
                Log.d(TAG, "onInitFail");
                // One channel id retries init through the SDK. All others show a dialog whose only
                // button releases SDK resources and ends the process, as init cannot be retried
                // there.
                PluginWrapper.runOnMainThread(new Runnable(){
                    public void run(){
                        try {
                                String channelId = XGInfo.getChannelId();
                                if (!channelId.isEmpty() && channelId.equals("huawei")) {
                                    XGSDK.getInstance().callXGMethod("initSDK", null);
                                } else {
                                    //初始化失败(退出或其他操作)
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                                    .setTitle("")
                                    .setMessage("初始化失败，请重启游戏")
                                    .setPositiveButton("关闭游戏", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        XGSDK.getInstance().releaseResource((Activity) mContext, "");
                                        System.exit(0);
                                    }
                                    });
                                    AlertDialog dialog=builder.create();
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                }
                        } catch (Throwable e) {
                                Log.d(TAG, e.getLocalizedMessage());
                        }
                    }
                });
            }	      
        });
    }
    
    private void processLogin() {
            // Reached only from the init-success path, so a login requested before init is
            // performed here exactly when init completes.
            mIsXiGuaInited = true;
            if(mIsLogin){
                login();
            }
    }

    private void addScreenSplash() {
        // Called only from the main-thread runnable in configDeveloperInfo, and only while init
        // has not finished.
        Log.d(TAG, "addScreenSplash");
        // At most one overlay exists, filling the FrameLayout. If the "black" drawable is missing
        // from the package, getIdentifier returns 0 and getDrawable throws.
        if(null == mImageView){
            Cocos2dxActivity activity = (Cocos2dxActivity) mContext;
            FrameLayout fl = activity.getFrameLayout();
            
            Drawable drawable = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("black", "drawable", mContext.getPackageName()));            
            mImageView = new ImageView(activity);            
            mImageView.setImageDrawable(drawable);

            ViewGroup.LayoutParams layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(layout_params);
            
            fl.addView(mImageView);
        }
    }

    private void splashScreen() {        
        // Does nothing if no overlay exists. new Handler() binds to the calling thread's Looper,
        // so the caller must be on a thread that has one.
        Log.d(TAG, "splashScreen");
        if(null != mImageView){
            // The "loading" drawable replaces "black", and a missing resource throws just as in
            // addScreenSplash.
            Drawable drawable = mContext.getResources().getDrawable(mContext.getResources().getIdentifier("loading", "drawable", mContext.getPackageName()));            
            mImageView.setImageDrawable(drawable);

            final Cocos2dxActivity activity = (Cocos2dxActivity) mContext;
            final FrameLayout fl = activity.getFrameLayout();

            Handler handlerAnimation = new Handler();
            handlerAnimation.postDelayed(new Runnable(){    
                @Override
                public void run() {
                    // Fades the overlay from opaque to clear over 200 ms starting at 2300 ms, so
                    // the fade ends as the 2500 ms removal below runs.
                    AlphaAnimation animation = new AlphaAnimation(1.0f,0.0f);  
                    animation.setDuration(200);
                    animation.setInterpolator(new LinearInterpolator());
                    mImageView.startAnimation(animation);
                }  
            }, 2300);  

            Handler handler = new Handler();
            handler.postDelayed(new Runnable(){    
                public void run() {
                    fl.removeView(mImageView);
                    // Clearing the reference makes a repeated splashScreen a no-op and lets
                    // addScreenSplash create a new overlay.
                    mImageView = null;
                    processLogin();
                }  
            }, 2500);  
        }
    }

    public void onPause() {
                // Only sets the flag; login callbacks arriving while it is set are buffered in
                // mCurrentPendingState.
                mIsGamePaused = true;
    }

    public void onResume() {
        try {
                Log.d(TAG, "onResume");
                // Results arriving after this but before onNativeResume are sent directly, since
                // the pause flag is already cleared.
                mIsGamePaused = false;
                String channelId = XGInfo.getChannelId();
                // For these channel ids, returning to the activity while a login is still in
                // progress arms the cancel check. Any exception, for instance from getChannelId,
                // is swallowed.
                if (!channelId.isEmpty() && (channelId.equals("yingyongbao") || channelId.equals("yingyongbaoysdk") || channelId.equals("lenovo") || channelId.equals("jinritoutiao") || channelId.equals("linnyou") || channelId.equals("mzw"))) {
                    if(STATE_LOGING_INIT == mLoginState){
                        startCancelCheckTimer();
                    }
                }
        } catch (Exception e) {
           
        }
    }

    /**
     * Sends at most one buffered result, 5 or 6, then resets the slot so nothing is sent twice.
     */
    public void onNativeResume() {
        if (mCurrentPendingState == PENDING_STATE_SUCCESS) {
            SocialWrapper.onSocialResult(mSocialXiGua,
                    5, "");
        } else if (mCurrentPendingState == PENDING_STATE_FAILED) {
            SocialWrapper.onSocialResult(mSocialXiGua,
                    6, "");
        }
        mCurrentPendingState = PENDING_STATE_NONE;
    }

    public void onActivityResult (int requestCode, int responseCode, Intent intent){
        try {
                Log.d(TAG, "onActivityResult");
                String channelId = XGInfo.getChannelId();
                if (!channelId.isEmpty() && (channelId.equals("yingyongbao") || channelId.equals("yingyongbaoysdk") || channelId.equals("lenovo") || channelId.equals("jinritoutiao") || channelId.equals("linnyou") || channelId.equals("mzw"))) {
                    // Same rule as onResume, for results delivered through an activity result.
                    if(STATE_LOGING_INIT == mLoginState){
                        startCancelCheckTimer();
                    }
                }
        } catch (Exception e) {
           
        }
    }

    /**
     * optString yields "" for a missing key, so the empty checks supply defaults. ServerID "12"
     * with ServerName "Alpha" gives "12 Alpha", and with no name just "12". Role level is fixed to
     * "1" here.
     */
    public void GameRegister(final JSONObject info) {
        try {
            Log.d(TAG, "GameRegister");
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(info.optString("RoleID"));//（SDK角色ID，游戏内）
            String name = info.optString("RoleName");
            if(null == name || name.isEmpty()){
                name = "noname";
            }
            roleInfo.setRoleName(name);//角色名（游戏内）
            roleInfo.setUid(info.optString("Uid"));
            String serverID = info.optString("ServerID");
            roleInfo.setServerId(serverID);
            String serverName = info.optString("ServerName");
            if(null != serverName && !serverName.isEmpty()){
                serverName = serverID + " " + serverName;
            } else {
                serverName = serverID;
            }
            roleInfo.setServerName(serverName);//服务器名字
            roleInfo.setRoleType("");//角色类型
            roleInfo.setRoleLevel("1");
            roleInfo.setGender("");//性别
            String createTime = info.optString("RegTime");
            if(null == createTime || createTime.isEmpty()){
                createTime = "0";
            }
            // RegTime is read as milliseconds since the epoch; a missing value becomes 0, the
            // epoch itself. A non-numeric value throws, so the catch skips onCreateRole.
            long timeL = Long.parseLong(createTime);
            Date date = new Date(timeL);
            Log.d(TAG, "GameRegister RoleCreateTime:"+date);
            roleInfo.setRoleCreateTime(date);
            roleInfo.setZoneId(serverID);
            roleInfo.setZoneName(serverName);
            XGSDK.getInstance().onCreateRole(roleInfo);
    	} catch (Throwable e) {
			Log.d(TAG, e.getLocalizedMessage());
    	}
    }

    /**
     * Builds the role exactly as GameRegister does, except that the level comes from RoleLevel,
     * and reports entering the game.
     */
    public void GameLogin(final JSONObject info) {
        try {
            Log.d(TAG, "GameLogin");
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(info.optString("RoleID"));//（SDK角色ID，游戏内）
            String name = info.optString("RoleName");
            if(null == name || name.isEmpty()){
                name = "noname";
            }
            roleInfo.setRoleName(name);//角色名（游戏内）
            roleInfo.setUid(info.optString("Uid"));
            String serverID = info.optString("ServerID");
            roleInfo.setServerId(serverID);
            String serverName = info.optString("ServerName");
            if(null != serverName && !serverName.isEmpty()){
                serverName = serverID + " " + serverName;
            } else {
                serverName = serverID;
            }
            roleInfo.setServerName(serverName);//服务器名字
            roleInfo.setRoleType("");//角色类型
            roleInfo.setRoleLevel(info.optString("RoleLevel"));
            roleInfo.setGender("");//性别
            String createTime = info.optString("RegTime");
            if(null == createTime || createTime.isEmpty()){
                createTime = "0";
            }
            long timeL = Long.parseLong(createTime);
            Date date = new Date(timeL);
            roleInfo.setRoleCreateTime(date);
            roleInfo.setZoneId(serverID);
            roleInfo.setZoneName(serverName);
            XGSDK.getInstance().onEnterGame(roleInfo);
    	} catch (Throwable e) {
			Log.d(TAG, e.getLocalizedMessage());
    	}
    }

    /**
     * Same role fields as GameLogin, reported to the SDK as a level-up.
     */
    public void GameRoleLevelUpgrade(final JSONObject info) {
        try {
            Log.d(TAG, "GameRoleLevelUpgrade");
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(info.optString("RoleID"));//（SDK角色ID，游戏内）
            String name = info.optString("RoleName");
            if(null == name || name.isEmpty()){
                name = "noname";
            }
            roleInfo.setRoleName(name);//角色名（游戏内）
            roleInfo.setUid(info.optString("Uid"));
            String serverID = info.optString("ServerID");
            roleInfo.setServerId(serverID);
            String serverName = info.optString("ServerName");
            if(null != serverName && !serverName.isEmpty()){
                serverName = serverID + " " + serverName;
            } else {
                serverName = serverID;
            }
            roleInfo.setServerName(serverName);//服务器名字
            roleInfo.setRoleType("");//角色类型
            roleInfo.setRoleLevel(info.optString("RoleLevel"));
            roleInfo.setGender("");//性别
            String createTime = info.optString("RegTime");
            if(null == createTime || createTime.isEmpty()){
                createTime = "0";
            }
            long timeL = Long.parseLong(createTime);
            Date date = new Date(timeL);
            roleInfo.setRoleCreateTime(date);
            roleInfo.setZoneId(serverID);
            roleInfo.setZoneName(serverName);
            XGSDK.getInstance().onRoleLevelup(roleInfo);
    	} catch (Throwable e) {
			Log.d(TAG, e.getLocalizedMessage());
    	}
    }
        
    public void GameBeforeRecharge(final JSONObject info) {

    }

    public void GameAfterRecharge(final JSONObject info) {

    }

    @Override
    public void submitScore(String leaderboardID, String score) {
		
    }

    @Override
    public void showLeaderboard(String leaderboardID) {
		
    }
	
    @Override
    public void unlockAchievement(Hashtable<String, String> achInfo) {
		
    }

    @Override
    public void showAchievements() {
		
    }

    @Override
    public void login() {
        final String channelId = XGInfo.getChannelId();
        if(!mIsXiGuaInited){
            Log.d(TAG, "init not success");
            mIsLogin = true;
        } else {
            Log.d(TAG, "login after init");
            //今日头条游戏画面需要延迟1500毫秒启动登录
            PluginWrapper.runOnMainThread(new Runnable(){
                public void run(){
                    if (!channelId.isEmpty() && (channelId.equals("jinritoutiao") || channelId.equals("linnyou"))) {
                        Handler handlerLogin = new Handler();
                        handlerLogin.postDelayed(new Runnable(){    
                            @Override
                            public void run() {
                                doLogin();
                            }
                        }, LOGIN_DELAY);
                    } else if (!channelId.isEmpty() && channelId.equals("kaopu")) {
                        if(mHasLogined){
                            if (mIsGamePaused) {
                                    mCurrentPendingState = PENDING_STATE_SUCCESS;
                            } else {
                                    SocialWrapper.onSocialResult(mSocialXiGua, 5, "");
                            }
                        } else {
                            if(mAutoLogout){
                                mAutoLogout = false;
                            } else {
                                doLogin();
                            }
                        }
                    } else {
                        doLogin();
                    }
                }
            });
        }
    }

    /**
     * The state is set before the SDK call so the cancel check and the callbacks see a login in
     * progress.
     */
    private void doLogin(){
        setLoginState(STATE_LOGING_INIT);
        XGSDK.getInstance().login((Activity) mContext, mCustomParams);
    }

    /**
     * The outcome arrives through onLogoutFinish, which reports code 9.
     */
    @Override
    public void logout() {
        mManualLogout = true;
        PluginWrapper.runOnMainThread(new Runnable(){
            public void run(){
                XGSDK.getInstance().logout((Activity) mContext, null);
            }
        });
    }
		
    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public String getSDKVersion() {
        return null;
    }
    
    @Override
    public String getPluginVersion() {
        return null;
    }
    
    /**
     * Returns "" for any key that onLoginSuccess or setErrorMessage has not stored.
     */
    public String getValue(String key) {
        if (null != mDictinaryData && mDictinaryData.containsKey(key)) {
            return mDictinaryData.get(key);
        } else {
            return "";
        }
    }
    
    /**
     * A null error leaves any earlier message in place.
     */
    private void setErrorMessage(String error) {
        if (null != error) {
            mDictinaryData.put("errormessage", error);
        }
    }

    public boolean isSupportCustomLogin() {
        return true;
    }

    /**
     * Posted to the main thread like logout; the SDK receives the Activity and no extra data.
     */
    public void switchAccount() {
        PluginWrapper.runOnMainThread(new Runnable(){
            public void run(){
                XGSDK.getInstance().switchAccount((Activity) mContext, null);
            }
        });
    }

};
