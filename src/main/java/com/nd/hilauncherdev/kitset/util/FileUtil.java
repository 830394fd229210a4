/*
 * Thin path-string wrappers over java.io.File; delete reports false when nothing was removed.
 */
package com.nd.hilauncherdev.kitset.util;

import java.io.File;

public class FileUtil {
    public static boolean delete(String path) {
        return new File(path).delete();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
