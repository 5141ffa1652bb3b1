// stand-in for the player library's track selection: a candidate track (compile-only).
package selection;

public class Candidate {
    public boolean preferred, eligible;
    public Object primary, secondary;
    public static int compareCandidates(Candidate a, Candidate b) { return 0; }
}
