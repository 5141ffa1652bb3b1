package remote;

import app.player.CastUtil;

import com.bookoo.flix.MainActivity;

import org.json.JSONObject;

/**
 * Sends a cast (json with origin and dev added) to the receiver at host and hands its answer to the
 * page callback cb ("" when the receiver can't be reached).
 */
public final class CastTask implements Runnable {
    public final String origin;
    public final String json;
    public final String cb;
    public final String dev;
    public final String host;

    public CastTask(String origin, String json, String cb, String dev, String host, int kind) {
        this.origin = origin;
        this.json = json;
        this.cb = cb;
        this.dev = dev;
        this.host = host;
    }

    @Override public final void run() {
        String answer = "";
        try { answer = CastUtil.request(host, CastUtil.CAST, new JSONObject(json).put("origin", origin).put("dev", dev).toString(), 8000); }
        catch (Throwable ignored) {}
        MainActivity.runJs("window." + cb + "&&" + cb + "(" + JSONObject.quote(answer) + ")");
    }
}
