package remote;

import android.app.Activity;

import com.bookoo.flix.MainActivity;
import com.bookoo.flix.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

// Reads the update manifest ({"version": newest version code, "url": its APK}) and tells the page
// updInfo({update, version, url}) when it is newer than the installed app, or always when forced.
public final class UpdateCheckTask implements Runnable {
    public final Activity activity;
    public final boolean force;

    // kind 1 is the app's own update, the only kind the bridge starts
    public UpdateCheckTask(Activity activity, boolean force, int kind) {
        this.activity = activity;
        this.force = force;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(activity.getString(R.string.update_url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setUseCaches(false);
            JSONObject m;
            try (InputStream in = conn.getInputStream()) {
                m = new JSONObject(new String(MainActivity.readAll(in), "UTF-8"));
            }
            long version = m.getLong("version");
            long installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            boolean update = version > installed;
            if (update || force) {
                JSONObject info = new JSONObject().put("update", update).put("version", version).put("url", m.optString("url"));
                MainActivity.runJs("window.updInfo&&updInfo(" + info + ")");
            }
        } catch (Exception e) {
            MainActivity.runJs("window.updFail&&updFail()");
        }
    }
}
