// Stands in for media3 ExoPlayer.Builder.
package A;

import android.content.Context;

public final class s_2 {
    public s_2(Context context, m_2 renderersFactory) {
    }

    /**
     * Drops the load control, where the media3 builder applies it to the player.
     */
    public s_2 b(k_2 loadControl) {
        return this;
    }

    public J a() {
        return new J();
    }
}
