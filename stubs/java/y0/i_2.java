// Stands in for media3 PlayerControlView's playback-speed list adapter: speeds d, selected e, controller f.
package y0;

public final class i_2 {
    public float[] d;
    public int e;
    public q_2 f;
}
