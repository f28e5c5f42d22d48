/*
 * Declares the calls a game makes on a social plug-in: developer setup, sign-in and sign-out,
 * scores, leaderboards, achievements, debug mode and version queries. Results are not returned but
 * reach the game through SocialWrapper's listener.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * The social protocol that the game calls on a social plug-in.
 */
public interface InterfaceSocial {
    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
    public void submitScore(String leaderboardID, String score);
    public void showLeaderboard(String leaderboardID);
    public void unlockAchievement(Hashtable<String, String> achInfo);
    public void showAchievements();
    public void login();
    public void logout();
    public void setDebugMode(boolean debug);
    public String getSDKVersion();
    public String getPluginVersion();
}
