/*
 * Writes the applied source bitmap as a JPEG at quality 90 under the activity's static
 * cacheDirectory, after deleting the older temp file. The bitmap is copied when the task is built,
 * on the caller's thread, and run recycles only that copy.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Keeps a copy of the applied source as current_wallpaper_temp.jpg, which loadSourceImage opens
 * to edit the current wallpaper.
 */
class SaveCacheTask implements Runnable {
    private static final String TAG = "SaveCacheTask";
    private final Bitmap source;

    SaveCacheTask(CropImageActivity activity, Bitmap source) {
        // A copy: onDestroy may recycle the source before this task runs.
        this.source = source.copy(source.getConfig(), false);
    }

    @Override
    public void run() {
        CropImageActivity.deleteTempWallpaper(CropImageActivity.cacheDirectory);
        try (OutputStream out = new FileOutputStream(CropImageActivity.cacheDirectory + "/current_wallpaper_temp.jpg")) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            source.recycle();
        }
    }
}
