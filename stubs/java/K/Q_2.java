// Stands in for media3 ProgressiveMediaSource: a single file.
package K;

public final class Q_2 extends a_2 {
    public Q_2(r.C_2 item, k0.g_2 source, A.w_2 extractors, D.h_2 drm, A.u0_2 loadErrorPolicy, int checkInterval) {
        super(item, source);
    }
}
