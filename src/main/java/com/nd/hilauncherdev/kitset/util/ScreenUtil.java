/*
 * Caches the screen size in static fields, so init must run with a context before getScreenSize,
 * which otherwise returns {0, 0}.
 */
package com.nd.hilauncherdev.kitset.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Takes the screen's size in pixels from the context's display metrics.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * @return {width, height} in pixels
     */
    public static int[] getScreenSize() {
        // A new array on each call, so a caller may change it freely.
        return new int[] {screenWidth, screenHeight};
    }
}
