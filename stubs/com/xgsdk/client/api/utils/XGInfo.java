/*
 * Stand-in for the XG sign-in SDK's package info, which is not rebuilt here: the channel the game
 * is packed for comes from the system property xgsdk.channel.
 */
package com.xgsdk.client.api.utils;

public class XGInfo {
    /** The channel, "" when none is set; never null. */
    public static String getChannelId() {
        return System.getProperty("xgsdk.channel", "");
    }
}
