// Stands in for media3 TrackSelectionParameters.Builder (max video size a x b; the stand-in selects no tracks).
package N;

public final class i_2 {
    public int a;
    public int b;

    public i_2(j_2 parameters) {
    }
}
