package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.bookoo.flix.MainActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Casting between boxes, sender and receiver, over plain HTTP on one fixed port:
 * GET /bookoo (the probe) answers {"name":...}; POST /bookoo/cast with the cast JSON answers {"ok":true}.
 * An instance is the receiver loop, or (with a cast) its hand-over to the page on the UI thread.
 */
public final class CastUtil implements Runnable {
    public static final int PORT = 48170;
    public static final String PROBE = "/bookoo";
    public static final String CAST = "/bookoo/cast";
    public static WifiManager.MulticastLock multicastLock;
    public static NsdManager.DiscoveryListener discoveryListener;
    static ServerSocket server;

    public final MainActivity activity;
    public final String cast;

    CastUtil(MainActivity activity, String cast) {
        this.activity = activity;
        this.cast = cast;
    }

    /** IPv4 addresses of this device, loopback left out. */
    public static ArrayList<String> getLocalAddresses() {
        ArrayList<String> list = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) continue;
                for (InetAddress ad : Collections.list(ni.getInetAddresses()))
                    if (ad instanceof Inet4Address && !ad.isLoopbackAddress()) list.add(ad.getHostAddress());
            }
        } catch (Throwable ignored) {}
        return list;
    }

    public static boolean canDrawOverlays(Context c) { return Settings.canDrawOverlays(c); }

    /** Starts the receiver once per process and advertises it as _bookoo._tcp. */
    public static synchronized void startReceiver(MainActivity a) {
        if (server != null) return;
        try { server = new ServerSocket(PORT); } catch (IOException e) { return; }
        new Thread(new CastUtil(null, null)).start();
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(Build.MODEL);
        info.setServiceType("_bookoo._tcp.");
        info.setPort(PORT);
        try { ((NsdManager) a.getApplicationContext().getSystemService(Context.NSD_SERVICE)).registerService(info, NsdManager.PROTOCOL_DNS_SD, new NsdRegistrationListener()); }
        catch (Throwable ignored) {}
    }

    /** Sender side: one request to the receiver at host (body null: GET), returns its answer. */
    public static String request(String host, String path, String body, int timeoutMs) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + PORT + path).openConnection();
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        try {
            if (body != null) {
                byte[] b = body.getBytes("UTF-8");
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(b.length);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) { out.write(b); }
            }
            try (InputStream in = c.getInputStream()) { return new String(MainActivity.readAll(in), "UTF-8"); }
        } finally { c.disconnect(); }
    }

    @Override public final void run() {
        MainActivity a = activity;
        if (a != null) {
            // A cast: bring the app forward, wake the screen, hand the cast to the page.
            a.startActivity(new Intent(a, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            if (Build.VERSION.SDK_INT >= 27) { ScreenWakeHelper.turnScreenOn(a); ScreenWakeHelper.showOverLockScreen(a); }
            MainActivity.runJs("window.castIn&&castIn(" + cast + ")");
            return;
        }
        try {
            while (true) {
                Socket s = server.accept();
                try { answer(s); } catch (Throwable ignored) {}
                s.close();
            }
        } catch (IOException ignored) {}
    }

    // Receiver side: one request per connection, then the connection closes.
    static void answer(Socket s) throws Exception {
        s.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        String line = in.readLine();
        int len = 0;
        for (String h = in.readLine(); !h.isEmpty(); h = in.readLine())
            if (h.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(h.substring(15).trim());
        byte[] body = new byte[len];
        in.readFully(body);
        String out;
        if (line.startsWith("POST " + CAST + " ")) {
            // Re-serialised, so the page gets JSON and never raw text.
            String json = new JSONObject(new String(body, "UTF-8")).toString();
            MainActivity m = MainActivity.instanceRef == null ? null : MainActivity.instanceRef.get();
            if (m != null) m.runOnUiThread(new CastUtil(m, json));
            out = "{\"ok\":true}";
        } else {
            out = new JSONObject().put("name", Build.MODEL).toString();
        }
        byte[] b = out.getBytes("UTF-8");
        OutputStream o = s.getOutputStream();
        o.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        o.write(b);
        o.flush();
    }
}
