// stand-in for the player library's track selection parameters builder (compile-only).
package tracks;

public class TrackSelectionParamsBuilder {
    public int ignoredFlags;
    public TrackSelectionParamsBuilder(TrackSelectionParams p) { }
    public void clearOverrides(int trackType) { }
    public void resetPreference(int trackType) { }
}
