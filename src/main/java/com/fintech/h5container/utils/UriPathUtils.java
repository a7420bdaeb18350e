/*
 * Turns a content or file Uri from a picker into a filesystem path. Document Uris from external
 * storage or media providers are mapped first; everything else goes to getPathLegacy, which
 * returns a file Uri's path or queries the provider's DATA column. Null means no path could be
 * found.
 */
package com.fintech.h5container.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picked content Uri.
 */
public final class UriPathUtils {
    private UriPathUtils() {
    }

    /** Also resolves the document Uris of the system picker. */
    public static String getPathForKitKat(Activity activity, Uri uri) {
        // Only document Uris get the special mapping. Any other Uri, or a document from another
        // authority, falls through to the legacy lookup.
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            // A document id has the form "type:rest", for example "primary:DCIM/a.jpg" or
            // "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(split[0])) {
                // Example: "primary:DCIM/a.jpg" becomes <external storage dir>/DCIM/a.jpg. Only
                // the primary volume is mapped here.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                // Any type other than "video" or "audio" is looked up among images. For "image:42"
                // this queries the image table for the row with _ID 42.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return queryData(activity, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        }
        return getPathLegacy(activity, uri);
    }

    public static String getPathLegacy(Activity activity, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(activity, uri, null, null);
    }

    /**
     * Returns the DATA column of the first matching row. It returns null when the provider gives
     * no cursor, no rows, or throws a RuntimeException, which is logged. The cursor is closed in
     * finally, even after a successful return.
     */
    private static String queryData(Activity activity, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try {
            Cursor cursor = activity.getContentResolver().query(uri, projection, selection, args, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (RuntimeException e) {
            LogUtil.error("UriPathUtils", "can't resolve " + uri + ": " + e);
        }
        return null;
    }
}
