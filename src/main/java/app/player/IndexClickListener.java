/*
 * Handles clicks on a position in a list. Kind 0 hides the activity's channel list and switches to
 * the clicked channel. Any other kind passes the chosen element of the holder's array d to
 * y0.q_2.b, then calls dismiss on holder.f.k.
 */
package app.player;

import android.view.View;

import com.bookoo.flix.PlayerActivity;

public final class IndexClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int index;

    public IndexClickListener(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                var activity = (PlayerActivity) this.target;
                activity.channelListView.setVisibility(View.GONE);
                // Clicking the channel that is already playing only closes the list; playback is
                // not restarted.
                if (index != activity.channelIndex) {
                    activity.playChannel(index);
                }
                break;
            default:
                var holder = (y0.i_2) this.target;
                // When index equals holder.e nothing is applied, but dismiss still runs.
                if (index != holder.e) {
                    y0.q_2.b(holder.f, holder.d[index]);
                }
                holder.f.k.dismiss();
                break;
        }
    }
}
