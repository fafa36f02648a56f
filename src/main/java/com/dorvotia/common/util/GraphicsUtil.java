/*
 * Crops a bitmap to its centered square and masks that square to a circle with transparent
 * corners, returning a new ARGB_8888 bitmap.
 */
package com.dorvotia.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Class that contains static methods to manipulate graphics.
 */
public class GraphicsUtil {

    public static Bitmap getCircleBitmap(final Bitmap bitmap) {
        final Bitmap output;
        final Rect srcRect;
        final Rect dstRect;

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // For a 200x100 input the output is 100x100 and the source rect is (50, 0, 150, 100), the
        // middle square.
        if (width > height) {
            output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            srcRect = new Rect((width - height) / 2, 0, (width + height) / 2, height);
            dstRect = new Rect(0, 0, height, height);
        } else {
            output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            srcRect = new Rect(0, (height - width) / 2, width, (width + height) / 2);
            dstRect = new Rect(0, 0, width, width);
        }

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF575757);

        // The radius is half the shorter side, so the circle touches all four edges of the square.
        if (width > height) {
            canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, height / 2, paint);
        } else {
            canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, width / 2, paint);
        }

        // SRC_IN keeps bitmap pixels only where the circle was drawn, so the circle's colour is
        // irrelevant and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        return output;
    }
}
