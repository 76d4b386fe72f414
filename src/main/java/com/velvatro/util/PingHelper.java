/*
 * Measures game server entries by TCP connect time and CDN hosts by full download time, each call
 * on its own new thread. It posts the fastest to Unity as a map with one key, host. A failing
 * entry prints its stack trace and is skipped, so the rest are still measured. connectMs is shared
 * with the network checker.
 */
package com.velvatro.util;

import com.velvatro.common.RGGameMessageName;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;

/**
 * Finds the fastest game server line and CDN host, on a background thread, and sends the result
 * to Unity.
 */
public class PingHelper {
    /**
     * Bounds the TCP connect here, and both the connect and each read of the CDN download.
     */
    static final int TIMEOUT_MS = 3000;
    private static PingHelper _instance;

    public static PingHelper getInstance() {
        if (null == _instance) {
            _instance = new PingHelper();
        }
        return _instance;
    }

    /**
     * hostList is comma-separated host:port entries. Sends the entry with the fastest TCP connect,
     * or "" when none answers.
     */
    public void startLineTest(final String hostList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays "" when every entry fails, and that empty value is still sent.
                String best = "";
                long bestMs = Long.MAX_VALUE;
                for (String entry : hostList.split(",")) {
                    entry = entry.trim();
                    try {
                        int colon = entry.lastIndexOf(':');
                        InetAddress address = InetAddress.getByName(entry.substring(0, colon));
                        long ms = connectMs(address, Integer.parseInt(entry.substring(colon + 1)));
                        // The comparison is strictly less, so on a tie the earlier entry wins.
                        if (ms < bestMs) {
                            bestMs = ms;
                            best = entry;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sendHost(RGGameMessageName.ON_GET_BEST_SERVER_HOST, best);
            }
        }).start();
    }

    /**
     * urlList is comma-separated hosts. Sends the host that served protocol://host + suffix with
     * status 200 fastest, or "" when none did.
     */
    public void cdnDownloadBenchmark(final String protocol, final String urlList, final String suffix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String best = "";
                long bestMs = Long.MAX_VALUE;
                // One buffer is reused for every host, and the downloaded bytes are discarded.
                byte[] buffer = new byte[8192];
                for (String host : urlList.split(",")) {
                    host = host.trim();
                    HttpURLConnection connection = null;
                    try {
                        // Timing starts before the connection opens, so it covers connecting, the
                        // response and reading the whole body.
                        long start = System.nanoTime();
                        connection = (HttpURLConnection) new URL(protocol + "://" + host + suffix).openConnection();
                        connection.setConnectTimeout(TIMEOUT_MS);
                        connection.setReadTimeout(TIMEOUT_MS);
                        // A non-200 host is skipped, and continue still runs the finally block
                        // that disconnects.
                        if (connection.getResponseCode() != 200) {
                            continue;
                        }
                        try (InputStream input = connection.getInputStream()) {
                            while (input.read(buffer) != -1) {
                            }
                        }
                        // Converts nanoseconds to milliseconds, truncated: 1999999 ns gives 1 ms.
                        long ms = (System.nanoTime() - start) / 1000000;
                        if (ms < bestMs) {
                            bestMs = ms;
                            best = host;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                sendHost(RGGameMessageName.ON_GET_BEST_CDN_HOST, best);
            }
        }).start();
    }

    /**
     * Time in ms of a TCP connect, bounded by TIMEOUT_MS; throws when it fails.
     */
    public static long connectMs(InetAddress address, int port) throws java.io.IOException {
        // Only the connect is timed. The caller resolves the address beforehand, so DNS time is
        // left out.
        long start = System.nanoTime();
        // The socket is closed right after connecting; nothing is sent.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
        }
        return (System.nanoTime() - start) / 1000000;
    }

    private static void sendHost(String messageName, String host) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("host", host);
        UnityMessage.send(messageName, data);
    }
}
