// Stands in for media3 TrackSelectionParameters.
package N;

public final class j_2 {
    public j_2(i_2 builder) {
    }
}
