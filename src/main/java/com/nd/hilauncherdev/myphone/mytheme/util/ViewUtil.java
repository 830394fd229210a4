/*
 * Sets a view's layer type to software, passing no layer paint.
 */
package com.nd.hilauncherdev.myphone.mytheme.util;

import android.view.View;

public class ViewUtil {
    /**
     * Draws the view in a software layer, as its own drawing needs.
     */
    public static void setupView(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
