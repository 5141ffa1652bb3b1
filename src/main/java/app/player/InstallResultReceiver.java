/*
 * Handles the status broadcast from a committed install session: it opens the installer's
 * confirmation screen when user action is needed, otherwise ends the update and reports
 * non-success to the page.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.bookoo.flix.MainActivity;

import update.UpdateHelper;

public final class InstallResultReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context c, Intent in) {
		int st = in.getIntExtra(PackageInstaller.EXTRA_STATUS, -99);
		if (st == PackageInstaller.STATUS_PENDING_USER_ACTION) {
			Intent cf = in.getParcelableExtra(Intent.EXTRA_INTENT);
			if (cf != null) {
				// URI grant flags are stripped before the confirmation intent is started; NEW_TASK
				// is needed because a receiver context is not an activity.
				cf.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
				cf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(cf);
			}
			return;
		}
		UpdateHelper.installing = false;
		try { c.unregisterReceiver(this); } catch (Exception ig) {}
		// A missing status reads as -99, which counts as failure.
		if (st != PackageInstaller.STATUS_SUCCESS) MainActivity.runJs("window.updFail&&updFail()");
	}
}
