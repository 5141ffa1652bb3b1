/*
 * Performs one self-update step on whichever thread runs it. It can stream an APK over HTTP into a
 * PackageInstaller session and commit it, read a JSON manifest whose url field names the APK, or
 * hand a URL to UpdateHelper. The manifest step posts a new two-argument AppUpdater to the UI
 * thread, so the hand-off happens there. Network failures call the page's updFail hook through
 * MainActivity.runJs, and the final install status arrives later in InstallResultReceiver.
 */
package app.player;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.bookoo.flix.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import core.ReceiverCompat;
import update.UpdateHelper;

/**
 * Runs one update step: kind 0 downloads the APK and hands it to the package installer,
 * kind 1 fetches the update manifest, any other kind passes the URL on to UpdateHelper.
 */
public final class AppUpdater implements Runnable {
    public final int kind;
    public final Activity activity;
    public final String url;

    public AppUpdater(Activity activity, String url) {
        // Fixed at 2, so this constructor always yields the UpdateHelper hand-off.
        this.kind = 2;
        this.activity = activity;
        this.url = url;
    }

    public AppUpdater(String url, Activity activity, int kind) {
        this.kind = kind;
        this.url = url;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                Context ctx = activity;
                PackageInstaller.Session session = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setInstanceFollowRedirects(true);
                    // Is -1 when the server sends no length; openWrite then gets -1 as an unknown
                    // size.
                    long total = conn.getContentLengthLong();
                    PackageInstaller installer = ctx.getPackageManager().getPackageInstaller();
                    session = installer.openSession(installer.createSession(
                            new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)));
                    try (InputStream in = conn.getInputStream();
                         OutputStream out = session.openWrite("app.apk", 0L, total > 0L ? total : -1L)) {
                        long done = 0L;
                        byte[] buf = new byte[65536];
                        // Starts at -1, and -1/20 truncates to 0, so the first report comes at
                        // 20%: with total 1000, reaching 250 bytes gives 25/20 = 1 and reports 25.
                        // The long product 100L*done avoids overflow on large files. An unknown
                        // length keeps pct at -1, which never differs from the start, so nothing
                        // is reported.
                        int lastPct = -1;
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            int pct = total > 0L ? (int) (100L * done / total) : -1;
                            // report progress only when it crosses a 20% step
                            if (pct / 20 != lastPct / 20) {
                                MainActivity.runJs("window.updProg&&updProg(" + pct + ")");
                                lastPct = pct;
                            }
                        }
                        // Flushes the written APK to disk before commit so the installer reads the
                        // complete file.
                        session.fsync(out);
                    }
                    Context appContext = ctx.getApplicationContext();
                    // Registered on the application context so it can still get the result after
                    // this activity is gone; it unregisters itself on a final status.
                    InstallResultReceiver receiver = new InstallResultReceiver();
                    IntentFilter filter = new IntentFilter("com.bookoo.UPDATED" + ctx.getPackageName());
                    int sdk = Build.VERSION.SDK_INT;
                    ReceiverCompat.register(appContext, receiver, filter, sdk >= 33 ? Context.RECEIVER_NOT_EXPORTED : 0);
                    // The action matches the filter above and setPackage limits delivery to this
                    // app; the PendingIntent is mutable on API 31+ because the installer adds its
                    // status extras to it.
                    session.commit(PendingIntent.getBroadcast(ctx, 7,
                            new Intent("com.bookoo.UPDATED" + ctx.getPackageName()).setPackage(ctx.getPackageName()),
                            (sdk >= 31 ? PendingIntent.FLAG_MUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT)
                            .getIntentSender());
                    session.close();
                } catch (Exception e) {
                    UpdateHelper.installing = false;
                    if (session != null) {
                        try {
                            // Abandoning discards the partly written APK; errors from abandon are
                            // ignored so the failure hook still runs.
                            session.abandon();
                        } catch (Exception ignored) {}
                    }
                    MainActivity.runJs("window.updFail&&updFail()");
                }
                break;
            }
            case 1: {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url + "?t="
                            + System.currentTimeMillis()).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setUseCaches(false);
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            body.write(buf, 0, n);
                        }
                    } finally {
                        // Disconnects even when reading fails; the outer catch then reports
                        // failure.
                        conn.disconnect();
                    }
                    String apkUrl = new JSONObject(body.toString("UTF-8")).optString("url");
                    // Only an https URL is accepted; a missing or other value falls through to
                    // updFail, and the return skips that call on success.
                    if (apkUrl.startsWith("https://")) {
                        activity.runOnUiThread(new AppUpdater(activity, apkUrl));
                        return;
                    }
                    MainActivity.runJs("window.updFail&&updFail()");
                } catch (Exception e) {
                    MainActivity.runJs("window.updFail&&updFail()");
                }
                break;
            }
            default:
                // Runs on the caller's thread; the manifest step reaches here through
                // runOnUiThread.
                UpdateHelper.install(activity, url);
                break;
        }
    }
}
