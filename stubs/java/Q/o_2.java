// Stands in for media3 DefaultExtractorsFactory.
package Q;

public final class o_2 {
}
