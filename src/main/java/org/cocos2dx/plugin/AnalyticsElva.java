/*
 * Adapts a generic ads-plugin interface to a customer-support chat SDK. configDeveloperInfo
 * initializes the SDK, login pushes the user identity, and showAds opens the SDK's FAQ or chat
 * screen built from the passed fields. Most SDK calls are posted to the main thread through
 * PluginWrapper.runOnMainThread; showAds is not. mIsInited and mToken are shared by
 * configDeveloperInfo and registerDeviceToken, so a push token that arrives before init is
 * registered when init runs. The remaining interface methods do nothing or return fixed values.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.cs30.elva.chatservice.ElvaChatServiceHelper;

import org.json.JSONObject;

public class AnalyticsElva implements InterfaceAds {
	
	private boolean mGetCountFinish = true;
	String mAppID;
	String mAppKey;
	String mDomainName;
	String mToken;
	private Hashtable<String, String> mDictinaryData = new Hashtable<String, String>();
	
	/**
	 * Set to true only inside the init runnable on the main thread. registerDeviceToken's runnable
	 * reads it there too, so whether a token is registered at once or only held in mToken depends
	 * on which runnable was posted first.
	 */
	private boolean mIsInited = false;
	
	Context mContext;
	AnalyticsElva mAdapter;
	
	private static int API_LEVEL_15 = 15;

    public AnalyticsElva(Context context) {
    	mContext = context;
    	mAdapter = this;
    }
    
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {

        if (true != mIsInited) {
			try {
				// A missing key yields null, which is handed to the SDK init unchanged.
				mAppID = devInfo.get("AppID");
				mAppKey = devInfo.get("AppKey");
				mDomainName = devInfo.get("domainName");
				
				Runnable runnable = new Runnable(){ 
			         public void run(){
			    		mIsInited = true;
			    		// mContext must be an Activity for this cast. A failure here is thrown
			    		// later on the main thread, outside the surrounding try.
			    		ElvaChatServiceHelper.init((Activity) mContext, mAppKey, mDomainName, mAppID);
						
						if (null != mToken) {
							// register a token that arrived before init
							ElvaChatServiceHelper.registerDeviceToken(mToken);
						}
			         }
				}; 
				PluginWrapper.runOnMainThread(runnable);
			} catch(Throwable e) {
				e.printStackTrace();
			}

        }
    }
    
    /**
     * Each getString throws if its key is missing, and parseInt throws on a non-integer zoneIndex.
     * The catch then swallows the error after the user id has already been set but before the user
     * name is. For example, zoneIndex "3" sets server id 3.
     */
    public void login(final JSONObject info) {
    	Runnable runnable = new Runnable(){ 
	         public void run(){
	        	 String userIdentifier = null;
	        	 String userName = null;
	        	 String zoneIndex = null;
				try {
					if (null != info) {
			        	 userIdentifier = info.getString("userIdentifier");
			        	 userName = info.getString("userName");		        	 
			        	 zoneIndex = info.getString("zoneIndex");
			        	 ElvaChatServiceHelper.setUserId(userIdentifier);
			        	 ElvaChatServiceHelper.setServerId(Integer.parseInt(zoneIndex));
			        	 ElvaChatServiceHelper.setUserName(userName);
					}           		 
				} catch (Throwable e) {
					e.printStackTrace();
				}
	         }
		}; 
		PluginWrapper.runOnMainThread(runnable);
    }
    
    /**
     * Runs on the caller's thread. Every entry of adsInfo is copied into the metadata, plus an
     * hs-tags list. For example, viplevel "2", server "5" and channel "x" give ["vip2", "s5",
     * "x"]; a missing viplevel becomes "vipnull".
     */
    public void showAds(Hashtable<String, String> adsInfo, int pos) {
		try {
			HashMap meta = new HashMap();
			
			Iterator<Map.Entry<String, String>> iter = adsInfo.entrySet().iterator();

			while (iter.hasNext()) {

				Map.Entry<String, String> entry = iter.next();

				meta.put(entry.getKey(), entry.getValue());
			}
			
			ArrayList<String> tags = new ArrayList<String>();
			tags.add("vip"+adsInfo.get("viplevel"));
			tags.add("s"+adsInfo.get("server"));
			
			String channel = adsInfo.get("channel");
			if (null != channel) {
				tags.add(channel);
			}

			meta.put("hs-tags", tags);

			Map config = new HashMap();

			config.put("hs-custom-metadata", meta);
			
			// A missing or non-numeric server throws here, so the catch ends the call and no
			// screen is shown.
			int iServerId = Integer.parseInt(adsInfo.get("server"));

			String userId = adsInfo.get("playerID");

			String userName = adsInfo.get("playerName");

			// Keys are tested in the order FAQ, Conversation, Elva, and only the first one present
			// acts; with none of them, nothing opens. The FAQ path pushes the identity through
			// setters, while the chat paths pass it directly along with mToken, which may still be
			// null.
			if(null != (adsInfo.get("FAQ"))) { 
				config.put("showConversationFlag", "true");
				if (null != userName) {
					ElvaChatServiceHelper.setUserName(userName);
				}
				if (null != userId) {
					ElvaChatServiceHelper.setUserId(userId);
				}
				ElvaChatServiceHelper.setServerId(iServerId);
				ElvaChatServiceHelper.showFAQList(config);
			} else if(null != (adsInfo.get("Conversation"))) { 
				ElvaChatServiceHelper.showElvaChatServiceFrom2dx("Elva", userName, userId,
						mToken, iServerId, "1", config);
			} else if(null != (adsInfo.get("Elva"))){ 
				ElvaChatServiceHelper.showElvaChatServiceFrom2dx("Elva", userName, userId,
						mToken, iServerId, "1", config);
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}   
    }    
    
    public void hideAds(Hashtable<String, String> adsInfo) {

    } 
    
    public void queryPoints() {

	}
    
    public void spendPoints(int points) {

	}
    
    public void setDebugMode(boolean debug) {

    }
    
    public String getSDKVersion() {
    	return null;
    }
    
    public void registerDeviceToken(final String deviceToken) {
    	
    	try {
			Runnable runnable = new Runnable(){ 
		         public void run(){
		        	 	
						// Only a non-null token is registered and kept after init. Before init, every
						// call overwrites mToken, null included.
						if (true == mIsInited) {
							// init has been called
							if (null != deviceToken) {
								mToken = deviceToken;
								ElvaChatServiceHelper.registerDeviceToken(deviceToken);
							}
						} else {
							// init has not been called, but keep the token first
							mToken = deviceToken;
						}
	
		         }
			}; 
			PluginWrapper.runOnMainThread(runnable);
		
		} catch(Throwable e) {
		}
    }
    
	public void handlePush(Intent intent) {
	}    
	
	public String getPluginVersion() {
		return null;
	}
	
	/**
	 * Returns "0" for every key.
	 */
	public String getValue(String key) {
    	return "0";
    }
	
	public boolean isEnabled() {
		return true;
	}
  
}
