// Stands in for media3 BaseMediaSource: a media item and the data source it is read with.
package K;

public abstract class a_2 {
    public final r.C_2 item;
    public final k0.g_2 source;

    protected a_2(r.C_2 item, k0.g_2 source) {
        this.item = item;
        this.source = source;
    }
}
