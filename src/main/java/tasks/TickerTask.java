package tasks;

import android.view.View;

import com.bookoo.flix.PlayerActivity;

import org.json.JSONArray;

/**
 * Kind 7 (the only one): shows the page's ticker lines, a JSON array of strings, scrolling along
 * the bottom of an open IPTV player; an empty or unreadable list hides the ticker.
 */
public final class TickerTask implements Runnable {
    public final PlayerActivity activity;
    public final String json;
    public final int kind;

    public TickerTask(PlayerActivity activity, String json, int kind) {
        this.activity = activity;
        this.json = json;
        this.kind = kind;
    }

    @Override
    public void run() {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray lines = new JSONArray(json);
            for (int i = 0; i < lines.length(); i++) {
                text.append(i > 0 ? "     •     " : "").append(lines.optString(i));
            }
        } catch (Exception ignored) {
        }
        activity.tickerView.setText(text);
        // A marquee only scrolls while its view is selected.
        activity.tickerView.setSelected(true);
        activity.tickerView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
