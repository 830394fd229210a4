/*
 * An ImageView in matrix scale mode that fits the work bitmap into its padded area itself and
 * draws its CropFrames, and an optional phone-outline drawable, over it. Every frame gets the same
 * display matrix (the image matrix plus the padding) whenever the image is refitted or a frame is
 * added, so the frames stay aligned with the picture. On touch down the first frame in list order
 * that reports a hit is chosen; each move passes it the delta from the previous event, and any
 * other action ends the drag. cropRect is the work-bitmap rectangle that the outline surrounds,
 * apart from the frames.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the work bitmap fitted and centred, the crop frames over it and the phone outline around
 * the screen that the selection shows. A drag moves or resizes the frame it starts on.
 */
public class CropImageView extends ImageView {
    /**
     * List order decides which of several overlapping frames takes a touch.
     */
    final ArrayList<CropFrame> cropFrames = new ArrayList<CropFrame>();
    private int imageWidth;
    private int imageHeight;
    /**
     * In work-bitmap pixels; null hides the phone outline.
     */
    private RectF cropRect;
    private Drawable phoneFrame;
    private boolean rolling;
    private CropFrame motionFrame;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
        setImageBitmap(bitmap);
        // The size is recorded before fitting because fitImage reads it; with reset false the
        // current matrix stays as it is.
        setImageSize(bitmap.getWidth(), bitmap.getHeight());
        if (reset) {
            fitImage();
        }
    }

    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    public void addCropFrame(CropFrame frame) {
        // the image may have been refitted since the caller read the matrix
        frame.setMatrix(getDisplayMatrix());
        cropFrames.add(frame);
        invalidate();
    }

    public void removeCropFrame(CropFrame frame) {
        cropFrames.remove(frame);
        invalidate();
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
        invalidate();
    }

    public void setPhoneFrame(Drawable phoneFrame) {
        this.phoneFrame = phoneFrame;
        invalidate();
    }

    public void setRolling(boolean rolling) {
        this.rolling = rolling;
        invalidate();
    }

    public void setFilter(String filter) {
        // Only no_filter has an effect, clearing any colour filter; other names leave the view
        // unchanged.
        if ("no_filter".equals(filter)) {
            clearColorFilter();
        }
    }

    /**
     * The image matrix moved by the padding: work-bitmap pixels to view pixels.
     */
    private Matrix getDisplayMatrix() {
        Matrix matrix = new Matrix(getImageMatrix());
        // The image matrix maps into the content area, which starts at the padding, while frame
        // drawing and touch coordinates start at the view's edge.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    private void fitImage() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        Matrix matrix = new Matrix();
        // Before layout, or with no image size, the matrix stays identity. For example, a 200 by
        // 200 image in a 400 by 400 view gives scale 2 and no shift, while 1600 by 1200 gives
        // scale 0.25 and a vertical shift of 50.
        if (width > 0 && height > 0 && imageWidth > 0 && imageHeight > 0) {
            float scale = Math.min(width / imageWidth, height / imageHeight);
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - imageWidth * scale) / 2, (height - imageHeight * scale) / 2);
        }
        setImageMatrix(matrix);
        for (CropFrame frame : cropFrames) {
            frame.setMatrix(getDisplayMatrix());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits on every layout, so a new view size recentres the image; frame rectangles stay
        // the same and only where they are drawn moves.
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frames draw over the image, and the outline over the frames.
        for (CropFrame frame : cropFrames) {
            frame.draw(canvas);
        }
        if (phoneFrame != null && cropRect != null) {
            RectF screen = new RectF();
            getDisplayMatrix().mapRect(screen, cropRect);
            if (rolling) {
                // two screens: the outline marks the middle one
                screen.inset(screen.width() / 4, 0);
            }
            Rect padding = new Rect();
            // The drawable's padding is the part of the outline that lies outside the screen, so
            // the bounds grow by it on each side.
            phoneFrame.getPadding(padding);
            phoneFrame.setBounds((int) screen.left - padding.left, (int) screen.top - padding.top,
                    (int) screen.right + padding.right, (int) screen.bottom + padding.bottom);
            phoneFrame.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (CropFrame frame : cropFrames) {
                    int edge = frame.getHit(event.getX(), event.getY());
                    if (edge != CropFrame.GROW_NONE) {
                        motionFrame = frame;
                        motionEdge = edge;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionFrame != null) {
                    // The delta is measured from the last event of any kind, because lastX and
                    // lastY are updated after every event.
                    motionFrame.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                }
                break;
            default:
                // UP, CANCEL and every other action end the drag; a later MOVE with no hit on DOWN
                // does nothing.
                motionFrame = null;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        // Always consumes the event, so the view keeps getting the gesture's later moves.
        return true;
    }
}
