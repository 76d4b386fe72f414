/*
 * Delivers messages to Unity as JSON of the form {"name": id, "content": string}, using
 * UnityPlayer.UnitySendMessage on the OnNativePluginMessage method of the UIContainer object. The
 * map overload first serialises its entries into a nested JSON string. SendRemoteLog wraps text as
 * {"event": ...} and sends it under RGGameMessageName.POST_LOG.
 */
package com.velvatro.util;

import com.unity3d.player.UnityPlayer;
import com.velvatro.common.RGGameMessageName;

import java.util.HashMap;

import org.json.JSONObject;

public class UnityMessage {
    private static final String UNITY_TARGET_NAME = "UIContainer";
    private static final String UNITY_TARGET_HANDLER = "OnNativePluginMessage";

    /**
     * The payload is encoded twice: a map {"a":1} is sent as {"name":"x","content":"{\"a\":1}"},
     * so Unity must parse content again. A null map or a failed conversion gives "" as content,
     * and a failure on the outer object sends an empty string.
     */
    public static void send(String message_id, HashMap<String, Object> data) {
        String parameter = "";

        JSONObject json = new JSONObject();
        try {
            json.put("name", message_id);

            if (data != null) {
                JSONObject payload = new JSONObject();
                try {
                    for (String key : data.keySet()) {
                        payload.put(key, data.get(key));
                    }
                    parameter = payload.toString();

                } catch (Exception e) {
                    parameter = "";
                }

            } else
                parameter = "";

            json.put("content", parameter);
            parameter = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            parameter = "";
        }

        UnityPlayer.UnitySendMessage(UNITY_TARGET_NAME, UNITY_TARGET_HANDLER, parameter);
    }

    /**
     * data is stored as given; with org.json, a null value removes the key, so the message is then
     * sent without a content key.
     */
    public static void send(String message_id, String data) {
        String parameter = "";

        JSONObject json = new JSONObject();
        try {
            json.put("name", message_id);
            json.put("content", data);
            parameter = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            parameter = "";
        }

        UnityPlayer.UnitySendMessage(UNITY_TARGET_NAME, UNITY_TARGET_HANDLER, parameter);
    }

    public static void SendRemoteLog(String content) {
        String parameter = "";

        JSONObject json = new JSONObject();
        try {
            json.put("event", content);
            parameter = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            parameter = "";
        }

        send(RGGameMessageName.POST_LOG, parameter);
    }}
