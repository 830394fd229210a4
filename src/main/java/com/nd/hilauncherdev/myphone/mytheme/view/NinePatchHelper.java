/*
 * Pulls the four padding values out of a serialised nine-patch chunk by skipping a fixed header
 * and reading four ints in the device's byte order.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchHelper {
    /**
     * Reads the padding of a compiled nine-patch chunk, as Bitmap.getNinePatchChunk gives it.
     */
    public static void readPadding(byte[] chunk, Rect out) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        // after wasDeserialized, numXDivs, numYDivs, numColors and the two div offsets
        buffer.position(12);
        // The stored order is left, right, top, bottom, which is not Rect's constructor order; a
        // chunk shorter than 28 bytes throws.
        out.left = buffer.getInt();
        out.right = buffer.getInt();
        out.top = buffer.getInt();
        out.bottom = buffer.getInt();
    }
}
