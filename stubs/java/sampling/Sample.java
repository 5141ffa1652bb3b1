// stand-in for the player library's indexed sample (compile-only).
package sampling;

public class Sample {
    public int index;
    public float value;
}
