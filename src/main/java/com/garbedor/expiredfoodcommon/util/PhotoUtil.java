/*
 * Turns an image picked from the gallery into a file path by querying the media DATA column.
 * Document Uris from the media and downloads providers are resolved here; other document
 * authorities give null. Plain content and file Uris go through handleImageBeforeKitKat. Every
 * failure path returns null instead of throwing.
 */
package com.garbedor.expiredfoodcommon.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册返回的 Intent 转成图片的文件路径
 */
public class PhotoUtil {

	/**
	 * 4.4 及以上：content、file 与文档 Uri
	 */
	public String handleImageOnKitKat(Intent data, Context context) {
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		// Document Uris need their provider's own lookup; other Uris fall through to the plain
		// handler.
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// The media document id has the form type:id, so the part after the colon is the
				// image row id.
				String id = docId.split(":")[1];
				return getImagePath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { id });
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// The downloads document id is used as a numeric row id in the public downloads
				// table.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				return getImagePath(context, contentUri, null, null);
			}
			// Any other document provider gives no path.
			return null;
		}
		return handleImageBeforeKitKat(data, context);
	}

	/**
	 * 4.4 以下：content 与 file Uri
	 */
	public String handleImageBeforeKitKat(Intent data, Context context) {
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return getImagePath(context, uri, null, null);
	}

	private String getImagePath(Context context, Uri uri, String selection, String[] args) {
		String path = null;
		// Only the DATA column, which holds the file path, is requested.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (cursor != null) {
			// Uses the first matching row. Null is returned if the query gives no cursor or no
			// rows.
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}
