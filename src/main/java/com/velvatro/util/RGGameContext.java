package com.velvatro.util;

/**
 * Values of the running game session that Unity hands over.
 */
public class RGGameContext {
    private static String _smsTokenUrl;
    private static String _userId;
    private static String _serverId;

    public static void setSMSTokenUrl(String url) {
        _smsTokenUrl = url;
    }

    public static void setUserId(String userId) {
        _userId = userId;
    }

    public static void setServerId(String serverId) {
        _serverId = serverId;
    }
}
