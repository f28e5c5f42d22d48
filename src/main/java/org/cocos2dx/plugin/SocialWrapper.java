package org.cocos2dx.plugin;

/**
 * Hands a social plug-in's results to the game, through the listener that the game sets.
 */
public class SocialWrapper {
    public interface OnSocialResultListener {
        public void onSocialResult(InterfaceSocial plugin, int code, String msg);
    }

    private static OnSocialResultListener sListener = null;

    public static void setOnSocialResultListener(OnSocialResultListener listener) {
        sListener = listener;
    }

    public static void onSocialResult(InterfaceSocial plugin, int code, String msg) {
        if (null != sListener) {
            sListener.onSocialResult(plugin, code, msg);
        }
    }
}
