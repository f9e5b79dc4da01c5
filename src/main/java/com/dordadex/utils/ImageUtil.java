package com.dordadex.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dordadex.engine.DordaDexEngine;

/**
 * Picking a picture for a web page's file input.
 */
public class ImageUtil {

    /**
     * An intent that picks an image from the gallery.
     */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * The file path of the picked picture: the result's uri, or else the EXTRA_OUTPUT uri of the
     * intent that was started. A file:// uri gives its path, a content:// uri the MediaStore DATA
     * column; anything else gives null.
     */
    public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
        String path = data == null ? null : pathOf(context, data.getData());
        if (path == null && sourceIntent != null) {
            path = pathOf(context, (Uri) sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        }
        return path;
    }

    private static String pathOf(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // A provider without a DATA column or without read permission.
            return null;
        }
        return null;
    }

    /**
     * The directory for the SDK's pictures: the app's external Pictures directory.
     */
    public static String getDirPath() {
        Context app = DordaDexEngine.getEngineInstance().getMyapplication();
        return app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }
}
