package com.velvatro.util.net;

import android.content.Context;

import com.velvatro.common.RGGameMessageName;
import com.velvatro.util.UnityMessage;

import com.velvatro.util.PingHelper;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Checks the network path to each game server and reports it to Unity as one PostAliLog message
 * per entry.
 */
public class NetEnvChecker {
    private final Context mContext;

    public NetEnvChecker(Context context) {
        mContext = context;
    }

    /**
     * hostList is comma-separated host:port entries. Each report holds the entry, the resolved
     * address and the TCP connect time in ms, or the error that stopped the check.
     */
    public void startCheckNet(final String hostList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String entry : hostList.split(",")) {
                    entry = entry.trim();
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("host", entry);
                    try {
                        int colon = entry.lastIndexOf(':');
                        InetAddress address = InetAddress.getByName(entry.substring(0, colon));
                        data.put("ip", address.getHostAddress());
                        data.put("time", PingHelper.connectMs(address, Integer.parseInt(entry.substring(colon + 1))));
                    } catch (Exception e) {
                        data.put("error", e.toString());
                    }
                    UnityMessage.send(RGGameMessageName.POST_ALIYUN_LOG, data);
                }
            }
        }).start();
    }
}
