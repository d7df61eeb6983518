/*
 * Turns a picked image URI into a file path. File URIs give their path directly. Media-store
 * documents and other content URIs are looked up in the data column of the images table, and any
 * other URI gives null.
 */
package com.simple.apps.camera.continous.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtil {

	public static String getPath(Context context, Uri uri) {
		if(ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		// A media-store document is named "image:ID" and its file is that row of the images table.
		if("com.android.providers.media.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			// For "image:42" the split gives two parts, and 42 is matched against the row id. An
			// id of any other shape gives null.
			return split.length == 2 ? getData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{split[1]}) : null;
		}
		return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? getImagePath(context, uri) : null;
	}

	public static String getImagePath(Context context, Uri uri) {
		return getData(context, uri, null, null);
	}

	/**
	 * Returns null when the query gives no cursor, finds no rows or throws. The try block closes
	 * the cursor in every case.
	 */
	private static String getData(Context context, Uri uri, String selection, String[] selectionArgs) {
		try(Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null)) {
			if(cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}
}
