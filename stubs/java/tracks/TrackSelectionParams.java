// stand-in for the player library's track selection parameters (compile-only).
package tracks;

public class TrackSelectionParams {
    public TrackSelectionParams(TrackSelectionParamsBuilder b) { }
}
