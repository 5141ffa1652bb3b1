// Stands in for media3 DefaultLoadErrorHandlingPolicy.
package A;

public final class u0_2 {
    public u0_2(int kind) {
    }
}
