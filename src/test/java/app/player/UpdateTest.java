package app.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import com.bookoo.flix.MainActivity;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import remote.UpdateCheckTask;
import update.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.Session.class)
public class UpdateTest {
    // keeps the commit's IntentSender (Robolectric's own commit sends it at once without a status)
    @Implements(PackageInstaller.Session.class)
    public static class Session extends ShadowPackageInstaller.ShadowSession {
        /**
         * Written by the commit on the download thread and read by the test thread, hence
         * volatile; setUp and awaitCommit reset it to null so each wait sees a new commit.
         */
        static volatile IntentSender sender;
        @Implementation @Override protected void commit(IntentSender s) { sender = s; }
    }

    static SSLContext ssl;
    /**
     * Request path to response body; a missing path gets a 404.
     */
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> js = new ArrayList<>();
    /**
     * Captured when the test instance is built, before setUp replaces the defaults, so tearDown
     * can put them back.
     */
    final SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
    JsBridge bridge = (JsBridge) shadowOf(act.webView).getJavascriptInterface("Android");
    final ProxySelector oldProxy = ProxySelector.getDefault();
    static final String DL = "https://www.downloads.example";
    HttpServer server;
    ServerSocket proxy;
    String base;

    @Before public void setUp() throws Exception {
        UpdateHelper.installing = false;
        Session.sender = null;
        // The context is static, so it is built only on the first setUp and later tests reuse it.
        if (ssl == null) { // a self-signed certificate for 127.0.0.1 that only this test trusts
            File ks = File.createTempFile("upd", ".p12");
            // createTempFile leaves an empty file behind, and keytool refuses to use an existing
            // empty keystore, so the file is deleted and keytool creates it.
            ks.delete();
            // The certificate lists both the IP and the download host name, so hostname checks
            // pass for base and DL URLs alike.
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC", "-alias", "t",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:www.downloads.example", "-storetype", "PKCS12", "-keystore", ks.getPath(),
                    "-storepass", "secret").start().waitFor();
            KeyStore k = KeyStore.getInstance("PKCS12");
            k.load(new FileInputStream(ks), "secret".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(k, "secret".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
            // The same keystore serves as trust store, so clients trust exactly this certificate.
            tmf.init(k);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            ssl = c;
        }
        // HttpsURLConnection in app code uses this factory from now on, which lets it accept the
        // test server.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // Port 0 picks a free port, which base then records.
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        base = "https://127.0.0.1:" + s.getAddress().getPort();
        server = serve(s);
        // the download host is reached through a CONNECT proxy that tunnels to the test server
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                while (true) {
                    // Every accepted connection is tunnelled to the test server, whatever host the
                    // CONNECT line names.
                    Socket c = proxy.accept();
                    InputStream in = c.getInputStream();
                    // Throws away the CONNECT request head by reading up to the blank line: m
                    // counts how much of CR LF CR LF has matched, so for "X\r\n\r\n" m goes
                    // 0,1,2,3,4 and the loop stops. A stray CR resets m to 1, any other byte to 0,
                    // and end of stream also ends the loop.
                    for (int m = 0, b; m < 4 && (b = in.read()) >= 0; ) m = b == "\r\n".charAt(m % 2) ? m + 1 : b == '\r' ? 1 : 0;
                    Socket t = new Socket("127.0.0.1", s.getAddress().getPort());
                    // The tunnel reply goes out before any piping starts, so the client's TLS
                    // handshake then runs straight through to the test server.
                    c.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                    pipe(in, t.getOutputStream());
                    pipe(t.getInputStream(), c.getOutputStream());
                }
            } catch (IOException closed) {}
        }).start();
        // Only the download host goes through the proxy; base and every other URI connect
        // directly.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI u) {
                return Collections.singletonList("www.downloads.example".equals(u.getHost()) ? new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }
            @Override public void connectFailed(URI u, SocketAddress a, IOException e) {}
        });
    }

    static void pipe(InputStream in, OutputStream out) {
        // Runs the copy on its own thread and closes out when in reaches end of stream, which
        // passes the close on to the other side of the tunnel.
        new Thread(() -> { try (out) { in.transferTo(out); } catch (IOException closed) {} }).start();
    }

    @After public void tearDown() {
        server.stop(0);
        // Closing the socket makes accept throw, which ends the proxy thread.
        try { proxy.close(); } catch (IOException ignored) {}
        ProxySelector.setDefault(oldProxy);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
    }

    HttpServer serve(HttpServer s) {
        s.createContext("/", ex -> {
            byte[] b = files.get(ex.getRequestURI().getPath());
            // A length of -1 sends no body with the 404.
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        return s;
    }

    // runs the main looper and keeps every script the app ran in the page
    void pump() {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        ShadowWebView w = shadowOf(act.webView);
        while (!l.isIdle()) {
            String last = w.getLastEvaluatedJavascript();
            l.runOneTask();
            // Reference comparison spots any new script object after a task; if one task evaluates
            // several scripts, only the last is recorded.
            if (w.getLastEvaluatedJavascript() != last) js.add(w.getLastEvaluatedJavascript());
        }
    }

    String awaitJs() throws Exception {
        // Waits up to 500 × 20 ms = 10 s, pumping each time because the app posts its scripts from
        // background threads to the main looper.
        for (int i = 0; i < 500 && js.isEmpty(); i++) { Thread.sleep(20); pump(); }
        return js.isEmpty() ? null : js.get(js.size() - 1);
    }

    IntentSender awaitCommit() throws Exception {
        // The commit happens on the download thread, so this waits up to 10 s without pumping,
        // then pumps once to collect the progress scripts posted meanwhile.
        for (int i = 0; i < 500 && Session.sender == null; i++) Thread.sleep(20);
        pump();
        assertNotNull(Session.sender);
        IntentSender s = Session.sender;
        Session.sender = null;
        return s;
    }

    // the installer's answer, through the commit's IntentSender
    void status(IntentSender done, int st) throws Exception {
        // The intent carries a confirm action in EXTRA_INTENT so the pending-user-action branch
        // has an activity to start.
        done.sendIntent(act, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, st)
                .putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL")), null, null);
        pump();
    }

    @Test public void checkUpdateTellsThePage() throws Exception {
        server.stop(0);
        // This test serves over plain HTTP on fixed port 8097 in place of the HTTPS server from
        // setUp.
        server = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 8097), 0));
        files.put("/update.json", "{\"version\":2,\"url\":\"https://d/a.apk\"}".getBytes());
        bridge.checkUpdate(false);
        // Version 2 is above the installed 1, so the page is told an update exists.
        assertTrue(awaitJs().startsWith("window.updInfo&&updInfo({\"update\":true,\"version\":2,\"url\":\"https:"));
        files.put("/update.json", "{\"version\":1,\"url\":\"https://d/a.apk\"}".getBytes());
        js.clear();
        new UpdateCheckTask(act, false, 1).run();
        pump();
        assertTrue(js.isEmpty()); // the installed version (the manifest's 1), not forced: the page hears nothing
        bridge.checkUpdate(true);
        assertTrue(awaitJs().startsWith("window.updInfo&&updInfo({\"update\":false,\"version\":1,"));
        files.clear();
        js.clear();
        // With the map empty the request gets a 404, and a forced check reports failure to the
        // page.
        bridge.checkUpdate(true);
        assertEquals("window.updFail&&updFail()", awaitJs());
    }

    @Test public void installUpdateDownloadsIntoSessionAndHandlesResults() throws Exception {
        files.put("/app.apk", new byte[1 << 20]);
        bridge.installUpdate("http://www.downloads.example/app.apk");
        bridge.installUpdate(base + "/app.apk");
        // Neither the http URL nor the one to base starts an install.
        assertFalse(UpdateHelper.installing); // https from the download host only
        bridge.installUpdate(DL + "/app.apk");
        bridge.installUpdate(DL + "/app.apk"); // ignored: one install runs
        IntentSender done = awaitCommit();
        assertEquals(1, act.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertEquals(5, js.size()); // one call per 20% step
        // Each script's digits divided by 20 give its step, e.g. "updProg(40)" gives 40/20 = 2 for
        // the second entry.
        for (int i = 0; i < 5; i++) assertEquals(i + 1, Integer.parseInt(js.get(i).replaceAll("\\D", "")) / 20);
        status(done, PackageInstaller.STATUS_PENDING_USER_ACTION);
        Intent prompt = shadowOf(act.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", prompt.getAction());
        assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(UpdateHelper.installing);
        status(done, PackageInstaller.STATUS_SUCCESS);
        assertFalse(UpdateHelper.installing);
        // Success adds no script to the page.
        assertEquals(5, js.size());
        bridge.installUpdate(DL + "/app.apk");
        status(awaitCommit(), PackageInstaller.STATUS_FAILURE);
        assertFalse(UpdateHelper.installing);
        assertEquals("window.updFail&&updFail()", js.get(js.size() - 1));
    }

    @Test public void failedDownloadAbandonsSession() throws Exception {
        bridge.installUpdate(DL + "/missing.apk");
        assertEquals("window.updFail&&updFail()", awaitJs());
        assertFalse(UpdateHelper.installing);
        // The download's 404 leaves no installer session behind.
        assertTrue(act.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test public void installAppReadsManifestThenInstalls() throws Exception {
        files.put("/app.apk", new byte[1000]);
        files.put("/m.json", ("{\"url\":\"" + base + "/app.apk\"}").getBytes());
        new AppUpdater(base + "/m.json", act, 1).run();
        awaitCommit();
        assertTrue(UpdateHelper.installing);
        // The 1000-byte file yields just one progress call, at 100.
        assertEquals(Arrays.asList("window.updProg&&updProg(100)"), js);
        // The manifest now points at an http URL, which the updater turns down with a failure
        // callback.
        files.put("/m.json", "{\"url\":\"http://127.0.0.1/app.apk\"}".getBytes());
        js.clear();
        new AppUpdater(base + "/m.json", act, 1).run();
        assertEquals("window.updFail&&updFail()", awaitJs());
    }
}
