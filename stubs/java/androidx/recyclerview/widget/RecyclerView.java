// stand-in for androidx RecyclerView (compile-only).
package androidx.recyclerview.widget;

public class RecyclerView {
    public widget.ItemAdapter getAdapter() { return null; }
    public int D(Object holder) { return -1; }
}
