/*
 * Reports whether external storage is mounted, the state in which it can be read and written.
 */
package com.nd.hilauncherdev.myphone.mytheme.util;

import android.os.Environment;

public class StorageUtil {
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
