/*
 * Turns an image uri into a file or a decoded bitmap, reads a file's EXIF rotation, rotates a
 * bitmap and writes one out as JPEG. The methods share no state: getBitmapDegree takes a path and
 * rotateBitmapByDegree takes a bitmap, so a caller pairs the two.
 */
package com.velvatro.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the head photo flow.
 */
public class BitmapUtil {

    /**
     * The file behind a file: uri, or the file that the content resolver records for a content:
     * uri. Null when neither gives one.
     */
    public static File getFileFromMediaUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Try-with-resources closes the cursor and also accepts a null one, which the check
            // below then skips.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Throws when the provider has no DATA column, rather than returning null.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (path != null) {
                        return new File(path);
                    }
                }
            }
        }
        return null;
    }

    public static Bitmap getBitmapFromUri(Activity ac, Uri uri) throws IOException {
        try (InputStream input = ac.getContentResolver().openInputStream(uri)) {
            // Returns null when the data is not a decodable image; the stream is closed either
            // way.
            return BitmapFactory.decodeStream(input);
        }
    }

    /**
     * The rotation recorded in the file's EXIF orientation, in degrees; 0 when there is none.
     */
    public static int getBitmapDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also give 0, as does a missing tag, which
                // reads as ORIENTATION_NORMAL.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        if (degree == 0) {
            return bm;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering is on for smoother edges. At 90 or 270 degrees the width and height swap, and
        // the source bitmap is left as it is.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    public static void saveMyBitmap(Bitmap bitmap, String dir, String name) throws IOException {
        // dir and name are joined with no separator, so dir must end with one: "/sdcard/head/" +
        // "a.jpg" gives "/sdcard/head/a.jpg".
        try (FileOutputStream out = new FileOutputStream(new File(dir + name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
