/*
 * Runnable that does one of three things to a MainActivity, picked by mode: mode 0 calls the
 * page's okHold function in the web view, mode 1 trims the cache directory, and any other mode
 * finishes the activity and removes its task.
 */
package app.player;

import com.bookoo.flix.MainActivity;

import java.io.File;
import java.util.Arrays;

public final class ActivityAction implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public ActivityAction(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int i = 0;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // The && guard makes the script a no-op when the page defines no window.okHold;
                // the null callback discards the result.
                mainActivity.webView.evaluateJavascript("window.okHold&&okHold()", null);
                return;
            case 1:
                // Once the cache directory exceeds 120 MiB, delete files in comparator order until it is at most 90 MiB.
                try {
                    // listFiles returns null when cacheDir is not a readable directory, and then
                    // nothing is trimmed.
                    File[] files = mainActivity.cacheDir.listFiles();
                    if (files != null) {
                        int count = files.length;
                        int index = 0;
                        long totalSize = 0;
                        while (index < count) {
                            totalSize += files[index].length();
                            index++;
                        }
                        if (totalSize > 125829120L) {
                            // Files are deleted in the order that SortComparator mode 0 defines.
                            Arrays.sort(files, new SortComparator(0));
                            int fileCount = files.length;
                            while (i < fileCount) {
                                File file = files[i];
                                // The limit is tested before each deletion. Example: 130 MiB in
                                // total, with the first files at 25 and 20 MiB: after the first,
                                // 105 MiB is still above 90; after the second, 85 MiB stops the
                                // loop.
                                if (totalSize <= 94371840L) {
                                    return;
                                }
                                totalSize -= file.length();
                                file.delete();
                                i++;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Any exception while listing, sorting or deleting ends the trim without an
                    // error.
                    return;
                }
            default:
                mainActivity.finishAndRemoveTask();
                return;
        }
    }
}
