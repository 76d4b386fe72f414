/*
 * Checks the network probes that RGAndroidUnityHelper offers Unity, against real loopback sockets.
 * These are a ServerSocket that accepts connections, a port that was bound and closed so it
 * refuses, and HttpServer instances serving a four-byte file with a chosen status and delay.
 * Results arrive as Unity messages from background work, so tests wait with waitFor or by polling.
 * stopServers closes everything after each test.
 */
package com.velvatro;

import static android.net.NetworkCapabilities.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.sun.net.httpserver.HttpServer;
import com.velvatro.util.RGAndroidUnityHelper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class NetworkTest extends AppTestBase {
    /**
     * Every server cdn() starts, kept for stopServers.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Socket from the latest open() call, closed in stopServers.
     */
    private ServerSocket line;

    @After
    public void stopServers() throws Exception {
        for (HttpServer s : servers) s.stop(0);
        if (line != null) line.close();
    }

    /**
     * Binds an ephemeral loopback port and closes it at once, so connecting to the returned
     * address is refused, as the net check asserts.
     */
    private static String closed() throws Exception {
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        s.close();
        return "127.0.0.1:" + s.getLocalPort();
    }

    private String open() throws Exception {
        // The backlog of 50 lets connections complete without accept ever being called.
        line = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        return "127.0.0.1:" + line.getLocalPort();
    }

    /**
     * Only /cdn/f.bin is served. Each request waits delayMs, then answers with the given status
     * and the body "data".
     */
    private String cdn(int status, long delayMs) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/cdn/f.bin", ex -> {
            // An interruption is ignored and the response is still sent.
            try { Thread.sleep(delayMs); } catch (InterruptedException e) { }
            ex.sendResponseHeaders(status, 4);
            ex.getResponseBody().write("data".getBytes());
            ex.close();
        });
        s.start();
        servers.add(s);
        return "127.0.0.1:" + s.getAddress().getPort();
    }

    @Test // fixed answers; the host checks start from their JSON param, a param missing a field starts none
    public void dataFromNativeAnswersAndStartsChecks() throws Exception {
        assertEquals("googleplay_vn", RGAndroidUnityHelper.getDataFromNative("GetMarketChannel", null));
        assertEquals("ok", RGAndroidUnityHelper.getDataFromNative("SupportCheckNet", null));
        String host = cdn(200, 0), server = open();
        // "{}" has no hostList, so no check starts. All four calls return "", and results come
        // later as messages.
        assertEquals("", RGAndroidUnityHelper.getDataFromNative("GetBestServerHost", "{}"));
        // Without a suffix this CDN request starts no check.
        assertEquals("", RGAndroidUnityHelper.getDataFromNative("GetBestCDNHost", "{\"protocol\":\"http\",\"urlList\":\"" + host + "\"}"));
        // The first host refuses and the second accepts, so the second is expected as the best
        // host.
        assertEquals("", RGAndroidUnityHelper.getDataFromNative("GetBestServerHost", "{\"hostList\":\"" + closed() + "," + server + "\"}"));
        assertEquals("", RGAndroidUnityHelper.getDataFromNative("GetBestCDNHost",
                "{\"protocol\":\"http\",\"urlList\":\"" + host + "\",\"suffix\":\"/cdn/f.bin\"}"));
        assertEquals(server, waitFor("OnGetBestServerHost").getString("host"));
        assertEquals(host, waitFor("OnGetBestCDNHost").getString("host"));
        // Exactly one message each shows the incomplete params started nothing.
        assertEquals(1, sent("OnGetBestServerHost").size());
        assertEquals(1, sent("OnGetBestCDNHost").size());
    }

    @Test // with no entry answering (or serving the file), Unity gets an empty host
    public void noAnsweringHostGivesEmptyHost() throws Exception {
        RGAndroidUnityHelper.GetFastLineHost(closed());
        assertEquals("", waitFor("OnGetBestServerHost").getString("host"));
        // A 404 does not count as serving the file and the closed port refuses, so no host
        // qualifies.
        RGAndroidUnityHelper.GetFastCDNAsync("http", cdn(404, 0) + "," + closed(), "/cdn/f.bin");
        assertEquals("", waitFor("OnGetBestCDNHost").getString("host"));
    }

    @Test // the fastest host that served the file wins; a faster one that failed is passed over
    public void fastestServingCdnHostWins() throws Exception {
        String slow = cdn(200, 1000), fast = cdn(200, 0);
        // Delays are 1000 ms and 0 ms; the third answers 500 at once. The 500 host is quickest but
        // failed, so the 0 ms host wins.
        RGAndroidUnityHelper.GetFastCDNAsync("http", slow + "," + fast + "," + cdn(500, 0), "/cdn/f.bin");
        assertEquals(fast, waitFor("OnGetBestCDNHost").getString("host"));
    }

    @Test // one PostAliLog per host: address and connect time, or the error
    public void netCheckPostsOneLogPerHost() throws Exception {
        String ok = open(), bad = closed();
        RGAndroidUnityHelper.startNetCheck(ok + "," + bad);
        // Polls for up to about 10 s until both hosts are logged.
        for (int i = 0; i < 200 && sent("PostAliLog").size() < 2; i++) Thread.sleep(50);
        List<String> logs = sent("PostAliLog");
        assertEquals(2, logs.size());
        JSONObject first = new JSONObject(logs.get(0)), second = new JSONObject(logs.get(1));
        // Logs follow the order of hosts in the list.
        assertEquals(ok, first.getString("host"));
        assertEquals("127.0.0.1", first.getString("ip"));
        assertTrue(first.getLong("time") >= 0);
        assertFalse(first.has("error"));
        assertEquals(bad, second.getString("host"));
        assertTrue(second.getString("error").contains("Connection refused"));
        // A failed host gets "error" and no "time", a working one the reverse.
        assertFalse(second.has("time"));
    }

    @Test // 0 without a validated network, 1 on wifi, 2 on cellular
    public void networkStateFollowsValidatedTransport() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(TRANSPORT_WIFI);
        shadow.setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // INTERNET over wifi without VALIDATED still counts as no network.
        assertEquals(0, RGAndroidUnityHelper.GetNetworkState());
        shadowOf(caps).addCapability(NET_CAPABILITY_VALIDATED);
        shadow.setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertEquals(1, RGAndroidUnityHelper.GetNetworkState());
        shadowOf(caps).removeTransportType(TRANSPORT_WIFI);
        shadowOf(caps).addTransportType(TRANSPORT_CELLULAR);
        shadow.setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertEquals(2, RGAndroidUnityHelper.GetNetworkState());
        // With the default network inactive the state is 0, even with validated cellular.
        shadow.setDefaultNetworkActive(false);
        assertEquals(0, RGAndroidUnityHelper.GetNetworkState());
    }
}
