/*
 * Both rotateImage overloads read EXIF data, one from a content URI and one from a file path, and
 * pass it to rotate. rotate maps the orientation tag to 90, 180 or 270 degrees and returns a
 * rotated copy of the bitmap.
 */
package com.dorvotia.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns photos upright by their EXIF orientation. A photo whose EXIF data cannot be read is
 * returned as it is.
 */
public class PhotoUtils {

    public static Bitmap rotateImage(Context context, Uri uri, Bitmap bitmap) {
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            try {
                return rotate(bitmap, new ExifInterface(input));
            } finally {
                // The stream is closed once ExifInterface has read it, whether or not rotate
                // succeeds.
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    public static Bitmap rotateImage(String path, Bitmap bitmap) {
        try {
            return rotate(bitmap, new ExifInterface(path));
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
        int degrees;
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                // A normal, missing or mirrored orientation returns the input bitmap unchanged.
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For example, a 4000x3000 bitmap tagged ROTATE_90 comes back as a new 3000x4000 bitmap;
        // true turns on filtering while it is transformed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
