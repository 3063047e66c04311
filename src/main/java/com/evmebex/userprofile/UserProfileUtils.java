/*
 * Crops a bitmap to its centred circle and frames it in a coloured ring, for round avatars.
 */
package com.evmebex.userprofile;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class UserProfileUtils {

    /**
     * The largest centred circle of the bitmap, inside a ring of borderWidth px in the given
     * colour (no ring for 0).
     */
    public static Bitmap getCircularBitmapWithPrimaryBorder(Bitmap bitmap, int borderWidth, int color) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 100x80 bitmap with borderWidth 4 gives size 80 and an 88x88 output.
        int outer = size + 2 * borderWidth;
        Bitmap output = Bitmap.createBitmap(outer, outer, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float center = outer / 2f;

        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(color);
            // A full disc of radius center; the image circle drawn over it leaves only the outer
            // borderWidth px showing as the ring.
            canvas.drawCircle(center, center, center, borderPaint);
        }

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the bitmap so its centre meets the canvas centre: for 100x80 and border 4 the
        // shift is (-6, 4), moving (50, 40) to (44, 44).
        matrix.setTranslate(borderWidth - (bitmap.getWidth() - size) / 2f, borderWidth - (bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
        canvas.drawCircle(center, center, size / 2f, imagePaint);
        return output;
    }
}
