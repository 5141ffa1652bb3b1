// Stands in for media3 FileDataSource.Factory (the cache's read source).
package x;

public final class r_2 {
}
