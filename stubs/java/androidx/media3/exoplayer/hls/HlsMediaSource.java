// Stands in for media3 HlsMediaSource: an HLS playlist.
package androidx.media3.exoplayer.hls;

public final class HlsMediaSource extends K.a_2 {
    HlsMediaSource(r.C_2 item, k0.g_2 source) {
        super(item, source);
    }

    public static final class Factory {
        public final k0.g_2 source;

        public Factory(k0.g_2 source) {
            this.source = source;
        }

        /**
         * Unlike media3, does not check that the item has a local configuration.
         */
        public HlsMediaSource b(r.C_2 item) {
            return new HlsMediaSource(item, source);
        }
    }
}
