// Stands in for the media3 Player interface (the part the app calls through V.d_2).
package playback;

public interface PlaybackSession {
    void seek(int command, long positionMs);

    void play();

    boolean hasCommand(int command);
}
