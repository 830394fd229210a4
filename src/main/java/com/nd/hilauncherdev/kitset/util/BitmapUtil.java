/*
 * Wraps Bitmap.recycle with a check, so callers may pass a null or spent bitmap.
 */
package com.nd.hilauncherdev.kitset.util;

import android.graphics.Bitmap;

public class BitmapUtil {
    /**
     * Recycles a bitmap that is neither null nor recycled already.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
