/*
 * Click handler for the overlay's action buttons, chosen by kind: 0 resumes playback, 1 toggles
 * list membership, 2 toggles a like, and any other kind restarts from position 0. Toggles flip a
 * flag in the config's xray object and update the button label at once. The change then goes to
 * the page's ytAct hook when config.yt is set, or out as an HTTP request through sendRequest; the
 * label changes without waiting for any reply.
 */
package app.player;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bookoo.flix.MainActivity;
import com.bookoo.flix.PlayerActivity;

import org.json.JSONObject;

public final class PlayerActionListener implements View.OnClickListener {
    public final int kind;
    public final PlayerOverlay owner;

    public PlayerActionListener(PlayerOverlay p, int kind) {
        this.kind = kind;
        this.owner = p;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                PlayerActivity act = (PlayerActivity) owner.playbackControl.host;
                if (act.player != null) act.player.play();
                break;
            case 1:
                PlayerOverlay p = owner;
                TextView tv = (TextView) v;
                PlayerActivity a = (PlayerActivity) p.playbackControl.host;
                JSONObject x = a.config.optJSONObject("xray");
                // Without an xray object the click does nothing.
                if (x == null) break;
                if (a.config.optBoolean("yt")) {
                    boolean was = x.optBoolean("inList");
                    try { x.put("inList", !was); } catch (Exception ig) {}
                    // JSONObject.quote escapes the id into a JS string literal; the last argument
                    // is the new state.
                    MainActivity.runJs("window.ytAct&&ytAct('wl'," + JSONObject.quote(a.config.optString("itemId")) + "," + (!was) + ")");
                    tv.setText(was ? "+  Watch Later" : "\u2713  Watch Later");
                } else {
                    boolean was = x.optBoolean("inList");
                    try { x.put("inList", !was); } catch (Exception ig) {}
                    // was false stores true, POSTs to the user's FavoriteItems entry and shows the
                    // checked label with an Added toast; listId is used for the path when present,
                    // else itemId.
                    a.sendRequest(was ? "DELETE" : "POST",
                        "/Users/" + a.config.optString("uid") + "/FavoriteItems/" +
                        x.optString("listId", a.config.optString("itemId")), null);
                    tv.setText(was ? "+  My List" : "\u2713  My List");
                    Toast.makeText(a, was ? "Removed from My List" : "Added to My List", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                PlayerOverlay p3 = owner;
                TextView tv3 = (TextView) v;
                PlayerActivity a3 = (PlayerActivity) p3.playbackControl.host;
                JSONObject x3 = a3.config.optJSONObject("xray");
                if (x3 == null) break;
                if (a3.config.optBoolean("yt")) {
                    boolean liked = x3.optBoolean("liked");
                    try { x3.put("liked", !liked); } catch (Exception ig) {}
                    MainActivity.runJs("window.ytAct&&ytAct('like'," + JSONObject.quote(a3.config.optString("itemId")) + "," + (!liked) + ")");
                    tv3.setText(liked ? "\u2661  Like" : "\u2665  Liked");
                } else {
                    boolean liked = x3.optBoolean("liked");
                    try { x3.put("liked", !liked); } catch (Exception ig) {}
                    // Liking POSTs to the item's Rating with Likes=true; unliking sends DELETE to
                    // Rating with no query.
                    a3.sendRequest(liked ? "DELETE" : "POST",
                        "/Users/" + a3.config.optString("uid") + "/Items/" +
                        x3.optString("listId", a3.config.optString("itemId")) + "/Rating" +
                        (liked ? "" : "?Likes=true"), null);
                    tv3.setText(liked ? "\u2661  Like" : "\u2665  Liked");
                }
                break;
            default:
                PlayerActivity a2 = (PlayerActivity) owner.playbackControl.host;
                if (a2.player != null) {
                    // Unlike kind 0, this rewinds to the start before playing.
                    a2.player.seek(5, 0L);
                    a2.player.play();
                }
                break;
        }
    }
}
