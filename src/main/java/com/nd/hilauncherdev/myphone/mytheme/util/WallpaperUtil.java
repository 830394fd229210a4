/*
 * Small wallpaper helpers: they tell a live wallpaper by its info, give one screen's size in
 * portrait order, and hand a bitmap to WallpaperManager.
 */
package com.nd.hilauncherdev.myphone.mytheme.util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

public class WallpaperUtil {
    /**
     * A live wallpaper is set when the system gives wallpaper info.
     */
    public static boolean isLiveWallpaper(WallpaperInfo info) {
        return info != null;
    }

    /**
     * @return one screen's wallpaper size, {shorter side, longer side}
     */
    public static int[] getWallpaperSize(int screenWidth, int screenHeight) {
        // The sides are ordered whatever the orientation; for example 1920 by 1080 gives {1080,
        // 1920}.
        return new int[] {Math.min(screenWidth, screenHeight), Math.max(screenWidth, screenHeight)};
    }

    public static void applyWallpaper(Context context, Bitmap bitmap) throws IOException {
        // setBitmap's IOException goes to the caller unhandled.
        WallpaperManager.getInstance(context).setBitmap(bitmap);
    }
}
