/*
 * Serves one stored string to other apps through a read-only provider: a query on /data returns
 * the json value from the private share preferences as a one-column cursor, and writes change
 * nothing.
 */
package com.bookoo.flix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** content://<package>.share/data: the JSON the page stored with sharePut, for other apps (shareGet). */
public final class ShareProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (!"/data".equals(uri.getPath())) return null;
        String json = getContext().getSharedPreferences("share", Context.MODE_PRIVATE).getString("json", null);
        MatrixCursor c = new MatrixCursor(new String[] {"json"});
        // With nothing stored, the cursor still has the json column but zero rows; any other path
        // gets null instead.
        if (json != null) c.addRow(new Object[] {json});
        return c;
    }

    @Override public String getType(Uri uri) { return null; }
    /**
     * Inserts, deletes and updates are accepted but ignored, so they report no row changed.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
