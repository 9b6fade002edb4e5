/*
 * Two image helpers: one decodes only a file's size, then the full image, and scales the result
 * down to fit the bounds; the other reads a color's hue through HSV conversion.
 */
package us.mimemex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

public class ImageUtil {

    /**
     * Decodes the image scaled down to fit within width x height, keeping its aspect ratio. A
     * bound of 0 or less leaves that side unbounded.
     */
    public static Bitmap createScaledBitmapFromImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(path, options);

        float scale = 1;
        if (width > 0 && options.outWidth > width) {
            scale = (float) width / options.outWidth;
        }
        if (height > 0 && options.outHeight > height) {
            // Example: a 2048x1536 image within 1024x1024 gets 1024/2048 = 0.5 from its width,
            // then min(0.5, 1024/1536 ≈ 0.667) keeps 0.5, so the result is 1024x768.
            scale = Math.min(scale, (float) height / options.outHeight);
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || scale == 1) {
            return bitmap;
        }
        // max(1, ...) keeps each side at least one pixel when a thin side rounds down to zero.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Hue of the color in degrees, 0 to 360, as map markers take it.
     */
    public static float calculateHueFromColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }
}
