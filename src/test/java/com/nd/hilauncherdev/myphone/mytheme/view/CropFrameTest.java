/*
 * Robolectric tests of CropFrame through a real CropImageView. drag builds a 400 by 400 view
 * showing a 200 by 200 bitmap at display scale 2, attaches one frame and sends one DOWN and one
 * MOVE, so each assertion sees the frame after a single motion step. The last test reads the
 * padding from a resource's nine-patch chunk.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lmanzhuo.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropFrameTest {

    /** A 100x50 frame at (50, 50) on a 200x200 image shown twice its size, dragged at (x, y) by dx view pixels. */
    private static CropFrame drag(boolean resizable, float x, float y, float dx) {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
        // Layout comes first so that the fit done while setting the bitmap sees a nonzero view
        // size.
        view.layout(0, 0, 400, 400);
        view.setImageBitmapResetBase(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), true);
        CropFrame frame = new CropFrame(view);
        // addCropFrame replaces this matrix with the display matrix anyway.
        frame.setup(view.getImageMatrix(), new Rect(0, 0, 200, 200), new RectF(50, 50, 150, 100));
        if (resizable) {
            frame.enableResize();
        }
        view.addCropFrame(frame);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        return frame;
    }

    @Test
    public void edgesResizeKeepingTheRatioOnlyWhenEnabled() {
        // Not resizable: (290, 150) lies inside the drawn frame (100, 100)-(300, 200), so the drag
        // moves it, and 20 view pixels are 10 work pixels, taking 50..150 to 60..160.
        assertEquals(new Rect(60, 50, 160, 100), drag(false, 290, 150, 20).getCropRect());
        // Resizable: the same touch grabs the right edge, giving width 110 at ratio 2 and height
        // 55 about centre 75, so 47.5..102.5, truncated to 47 and 102.
        assertEquals(new Rect(50, 47, 160, 102), drag(true, 290, 150, 20).getCropRect());
        // no larger than the image
        assertEquals(new Rect(50, 50, 150, 100), drag(true, 290, 150, 400).getCropRect());
    }

    @Test
    public void cropRectIsInSourcePixels() {
        // The origin misses the frame, so the rectangle stays (50, 50, 150, 100), and scale 0.5
        // doubles it.
        CropFrame frame = drag(false, 0, 0, 0);
        frame.setScale(0.5f);
        assertEquals(new Rect(100, 100, 300, 200), frame.getCropRect());
    }

    @Test
    public void readsTheNinePatchPadding() {
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.crop_phone_frame1);
        Rect padding = new Rect();
        NinePatchHelper.readPadding(bitmap.getNinePatchChunk(), padding);
        assertEquals(new Rect(4, 4, 4, 4), padding);
    }
}
