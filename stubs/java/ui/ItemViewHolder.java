// stand-in for the player library's controls: a settings list row (compile-only).
package ui;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder {
    public widget.ItemAdapter boundAdapter;
    public RecyclerView ownerList;
    public OptionsDialog dialog;
}
