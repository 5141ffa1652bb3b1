package tasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.player.PlayerCacheFactory;
import app.player.PlayerOverlay;

import com.bookoo.flix.PlayerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One background task for several callers, chosen by kind: 1 prebuffers the start of a url into the
 * player's disk cache, 2 hands an EPG to the open IPTV player, 3 loads an image into an ImageView.
 */
public final class Task implements Runnable {
    public final int kind;
    public final Object owner;
    public final String first;
    public final Object second;

    /** Kind 1: url, the prebuffer config, and the application context. */
    public Task(String url, String cfg, Context context, int kind) {
        this.kind = kind;
        this.owner = context;
        this.first = url;
        this.second = cfg;
    }

    /** Kind 2: the player activity, the channel suffix and the EPG json. */
    public Task(Activity activity, String suffix, String json, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.first = suffix;
        this.second = json;
    }

    /** Kind 3: the overlay, the image url and its view. */
    public Task(PlayerOverlay overlay, String url, ImageView view, int kind) {
        this.kind = kind;
        this.owner = overlay;
        this.first = url;
        this.second = view;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // The first 2 MiB of the url go into the player's disk cache; cfg is the request's user agent.
                u.q_2 factory = PlayerCacheFactory.createCacheConfig((Context) owner);
                factory.k.l = (String) second;
                y.i_2 writer = new y.i_2(factory, Uri.parse(first), 2097152L);
                synchronized (PlayerCacheFactory.class) {
                    PlayerCacheFactory.cacheWriter = writer;
                }
                try { writer.a(); } catch (Exception ignored) {}
                synchronized (PlayerCacheFactory.class) {
                    if (PlayerCacheFactory.cacheWriter == writer) PlayerCacheFactory.cacheWriter = null;
                }
                return;
            }
            case 2: {
                // EPG (player): the programmes go to each channel whose id ends with the suffix.
                PlayerActivity activity = (PlayerActivity) owner;
                JSONArray channels = activity.getChannels();
                if (channels == null) return;
                try {
                    JSONArray programmes = new JSONArray((String) second);
                    for (int i = 0; i < channels.length(); i++) {
                        JSONObject channel = channels.optJSONObject(i);
                        if (channel.optString("id").endsWith(first)) channel.put("epg", programmes);
                    }
                } catch (JSONException ignored) {
                    return;
                }
                if (activity.infoBanner.getVisibility() == View.VISIBLE) activity.refreshInfoBanner();
                return;
            }
            default: {
                // image (player): fetched on the overlay's executor, shown if the view still wants this url.
                PlayerOverlay overlay = (PlayerOverlay) owner;
                ImageView view = (ImageView) second;
                try (InputStream in = new URL(first).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) return;
                    PlayerOverlay.bitmapCache.put(first, bitmap);
                    overlay.activity.runOnUiThread(() -> {
                        if (first.equals(view.getTag())) view.setImageBitmap(bitmap);
                    });
                } catch (IOException ignored) {
                }
                return;
            }
        }
    }
}
