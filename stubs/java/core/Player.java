// stand-in for the player library's Player interface: track selection parameters (compile-only).
package core;

import tracks.TrackSelectionParams;

public interface Player {
    TrackSelectionParams getTrackParams();
    void setTrackParams(TrackSelectionParams params);
}
