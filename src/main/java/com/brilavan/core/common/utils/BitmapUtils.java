package com.brilavan.core.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    private static final int THUMB_SIZE = 150;

    /**
     * A thumbnail of the bitmap, at most THUMB_SIZE pixels on its longer side.
     */
    public static Bitmap bmpCompress(Bitmap bitmap) {
        // The scale is capped at 1, so small bitmaps are never enlarged. For example, 600x300
        // gives 0.25 and so 150x75.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // max(1, …) keeps a very thin side from rounding to 0: a 3000x4 bitmap becomes 150x1, not
        // 150x0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The bitmap as JPEG bytes; recycles it when asked to.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        if (needRecycle) {
            // Once recycled, the caller's bitmap can no longer be drawn or read.
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
