/*
 * Reads device facts used to decide whether the wallpaper may scroll: the build model and the HTC
 * Sense version system property.
 */
package com.nd.hilauncherdev.kitset.util;

import android.os.Build;
import android.os.SystemProperties;

public class DeviceUtil {
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The HTC One's home screen keeps the wallpaper fixed.
     */
    public static boolean isFixedWallpaperModel() {
        String model = getModel();
        return model != null && model.startsWith("HTC One");
    }

    /**
     * HTC Sense 5 and later keep the wallpaper fixed.
     */
    public static boolean isFixedWallpaperRom() {
        String sense = SystemProperties.get("ro.build.sense.version", "");
        try {
            // A missing or non-numeric version throws here and counts as not fixed; for example
            // 5.0 passes and 4.5 does not.
            return Float.parseFloat(sense) >= 5.0f;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
