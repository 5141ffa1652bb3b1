// Stands in for media3 Player.Listener; the stand-in player calls it on the main looper.
package r;

public interface O_2 {
    default void F(K_2 error) {
    }

    default void G(boolean isPlaying) {
    }

    default void f(int state) {
    }

    default void x(d0_2 tracks) {
    }
}
