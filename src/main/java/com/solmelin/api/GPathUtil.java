/*
 * Turns a picked content Uri into a file-system path, for callers that need a path rather than a
 * stream.
 */
package com.solmelin.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of picked content.
 */
public class GPathUtil {

	/** The file path behind a file or media content uri; null when there is none. */
	public static String getRealPath(Context context, Uri uri) {
		if (uri == null) return null;
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Only the DATA column is asked for; a provider without it makes getColumnIndexOrThrow
			// throw, which the catch turns into a null result after printing the trace, and the
			// cursor is closed on every path.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}
}
