// Stands in for the media3 extractors-factory supplier handed to ProgressiveMediaSource.
package A;

public final class w_2 {
    public w_2(int kind, Object target) {
    }
}
