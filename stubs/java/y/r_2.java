// Stands in for media3 NoOpCacheEvictor.
package y;

public final class r_2 {
}
