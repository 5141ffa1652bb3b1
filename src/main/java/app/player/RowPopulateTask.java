/*
 * Builds one horizontal row of poster cards on the owner overlay from a JSON array, one card per
 * element. The card size, subtitle field and click kind all follow this task's kind. Only kinds 1
 * and 2 keep the new row, in owner.primaryRow and owner.secondaryRow, replacing any row stored
 * there before.
 */
package app.player;

import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RowPopulateTask implements Runnable {
    public final int kind;
    public final PlayerOverlay owner;
    public final JSONArray items;

    public RowPopulateTask(PlayerOverlay p, JSONArray a, int kind) {
        this.kind = kind;
        this.owner = p;
        this.items = a;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ViewGroup row1 = owner.addHorizontalRow();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.optJSONObject(i);
                    // Square 84x84 cards with the role as subtitle; the true flag is passed only
                    // here, and clicks use ItemClickListener kind 1, the person action.
                    row1.addView(owner.createPosterCard(o.optString("img"), o.optString("name"), o.optString("role"), 84, 84, true, new ItemClickListener(owner, o, 1)));
                }
                break;
            case 1:
                owner.primaryRow = owner.addHorizontalRow();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.optJSONObject(i);
                    // Subtitle is the ms value run through formatDuration; clicks use kind 3,
                    // which seeks the player to that ms.
                    owner.primaryRow.addView(owner.createPosterCard(o.optString("img"), o.optString("name"),
                            PlayerOverlay.formatDuration(o.optLong("ms")),
                            176, 99, false, new ItemClickListener(owner, o, 3)));
                }
                break;
            case 2:
                owner.secondaryRow = owner.addHorizontalRow();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.optJSONObject(i);
                    // Clicks use kind 0, which stores a play action and closes the player.
                    owner.secondaryRow.addView(owner.createPosterCard(o.optString("img"), o.optString("name"), o.optString("sub"), 176, 99, false, new ItemClickListener(owner, o, 0)));
                }
                break;
            default:
                ViewGroup row2 = owner.addHorizontalRow();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.optJSONObject(i);
                    // Portrait 104x156 cards; clicks open details through kind 2.
                    row2.addView(owner.createPosterCard(o.optString("img"), o.optString("name"), o.optString("sub"), 104, 156, false, new ItemClickListener(owner, o, 2)));
                }
                break;
        }
    }
}
