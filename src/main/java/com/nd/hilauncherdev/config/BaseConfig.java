/*
 * Holds one fixed cache folder path, built once from the external storage root when the class
 * loads.
 */
package com.nd.hilauncherdev.config;

import android.os.Environment;

public class BaseConfig {
    /**
     * The app's own cache folder on external storage, used when the system gives none.
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.lmanzhuo.wallpaper/cache";
}
