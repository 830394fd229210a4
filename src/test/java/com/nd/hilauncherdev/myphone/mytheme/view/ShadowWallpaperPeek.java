// A repair of the host: under Robolectric, WallpaperManager.peekDrawable gives back no wallpaper;
// like Android, this gives the one that was set.
package com.nd.hilauncherdev.myphone.mytheme.view;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Extending ShadowWallpaperManager keeps its storage of set bitmaps; only peekDrawable is
 * replaced.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperPeek extends ShadowWallpaperManager {
    @Implementation
    protected Drawable peekDrawable() {
        // The bitmap is the one stored by setBitmap for the system wallpaper; it is null if none
        // was set, so peekDrawable returns null.
        Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Wrapping the bitmap with the application's resources gives the drawable those resources'
        // density.
        return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }
}
