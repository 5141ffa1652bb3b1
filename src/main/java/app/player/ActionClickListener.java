/*
 * Routes one click to one of five behaviours picked by kind, with target cast to the type that
 * behaviour needs. The behaviours are toggling a TextView's line limit, expanding an
 * OptionsDialog, resetting track selection for type 1 or type 3 through the dialog's player,
 * opening a submenu for the clicked settings row, or restarting an overlay animation. A kind and
 * target that don't match throw ClassCastException on click.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookoo.flix.R;

import widget.ItemAdapter;
import tracks.TrackSelectionParams;
import tracks.TrackSelectionParamsBuilder;
import control.PlayerHost;
import playback.PlaybackSession;
import core.Player;
import ui.FragmentHolder;
import ui.ItemViewHolder;
import ui.OptionsDialog;
import ui.OverlayAnimator;

public final class ActionClickListener implements View.OnClickListener {
	/**
	 * Selects the case in onClick; any value other than 0 to 4 falls to the animator case.
	 */
	public final int kind;
	public final Object target;
	public ActionClickListener(int k, Object o) { this.kind = k; this.target = o; }
	@Override
	public void onClick(View v) {
		switch (kind) {
		// Any limit other than 3 collapses to 3, so only a view at exactly 3 lines expands to 40.
		case 0: ((TextView) target).setMaxLines(((TextView) target).getMaxLines() == 3 ? 40 : 3); break;
		case 1: OptionsDialog.expand((OptionsDialog) target); break;
		case 2: {
			OptionsDialog dialog = ((FragmentHolder) target).dialog;
			PlayerHost host = dialog.player;
			// Acts only when the session reports command 29; otherwise the popup stays open and
			// nothing changes.
			if (host != null && ((PlaybackSession) host).hasCommand(29)) {
				TrackSelectionParams params = ((Player) dialog.player).getTrackParams();
				PlayerHost player = dialog.player;
				TrackSelectionParamsBuilder builder = new TrackSelectionParamsBuilder(params);
				builder.clearOverrides(1);
				builder.resetPreference(1);
				((Player) player).setTrackParams(new TrackSelectionParams(builder));
				String label = dialog.getResources().getString(R.string.track_auto);
				// Writes the track_auto label into subtext slot 1 of the settings adapter.
				dialog.settingsAdapter.subTexts[1] = label;
				dialog.popup.dismiss();
			}
			break;
		}
		case 3: {
			ItemViewHolder holder = (ItemViewHolder) target;
			// Stays -1 unless the holder is bound to the same adapter its list currently shows and
			// the lookup returns a real position; a stale or detached holder therefore just
			// dismisses the popup.
			int position = -1;
			if (holder.boundAdapter != null) {
				RecyclerView list = holder.ownerList;
				if (list != null) {
					ItemAdapter adapter = list.getAdapter();
					if (adapter != null) {
						int p = holder.ownerList.D(holder);
						if (p != -1 && holder.boundAdapter == adapter) position = p;
					}
				}
			}
			OptionsDialog dialog = holder.dialog;
			View anchor = dialog.anchor;
			if (position == 0) dialog.showOptions(dialog.primaryOptions, anchor);
			else if (position == 1) dialog.showOptions(dialog.secondaryOptions, anchor);
			else dialog.popup.dismiss();
			break;
		}
		case 4: {
			OptionsDialog dialog = ((FragmentHolder) target).dialog;
			PlayerHost host = dialog.player;
			if (host != null && ((PlaybackSession) host).hasCommand(29)) {
				TrackSelectionParams params = ((Player) dialog.player).getTrackParams();
				PlayerHost player = dialog.player;
				TrackSelectionParamsBuilder builder = new TrackSelectionParamsBuilder(params);
				builder.clearOverrides(3);
				builder.ignoredFlags = -3;
				((Player) player).setTrackParams(new TrackSelectionParams(builder));
				dialog.popup.dismiss();
			}
			break;
		}
		default: {
			OverlayAnimator animator = (OverlayAnimator) target;
			animator.reset();
			// reset runs on every click; a view with neither id is left reset with no animation
			// started.
			if (v.getId() == R.id.anim_primary) animator.primaryAnimator.start();
			else if (v.getId() == R.id.anim_secondary) animator.secondaryAnimator.start();
		}
		}
	}
}
