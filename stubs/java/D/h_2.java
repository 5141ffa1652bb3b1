// Stands in for media3 DrmSessionManagerProvider.
package D;

public interface h_2 {
}
