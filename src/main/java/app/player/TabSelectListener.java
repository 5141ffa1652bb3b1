/*
 * Switches the overlay's section tab: only the clicked tab is marked selected and white while the
 * others turn grey, then the section container is emptied and the tab's callback runs to fill it.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

public final class TabSelectListener implements View.OnClickListener {
    public final PlayerOverlay owner;
    public final TextView selectedTab;
    public final Runnable onSelected;

    public TabSelectListener(PlayerOverlay p, TextView tab, Runnable onSelected) {
        this.owner = p;
        this.selectedTab = tab;
        this.onSelected = onSelected;
    }

    @Override
    public void onClick(View v) {
        PlayerOverlay p = owner;
        for (TextView t : p.sectionViews) {
            t.setSelected(t == selectedTab);
            t.setTextColor(t == selectedTab ? 0xFFFFFFFF : 0xFFBBBBBB);
        }
        // Clearing comes before onSelected so the new content is not removed.
        p.sectionContainer.removeAllViews();
        onSelected.run();
    }
}
