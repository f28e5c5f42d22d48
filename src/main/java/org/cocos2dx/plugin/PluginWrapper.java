package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs plug-in work on the main thread.
 */
public class PluginWrapper {
    /** Posts to the main thread's queue, in order, even when called on the main thread. */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
