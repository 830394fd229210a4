/*
 * Keeps one crop rectangle in work-bitmap coordinates and maps it to view pixels with the display
 * matrix from CropImageView. The view calls getHit on touch down, then handleMotion for each move;
 * handleMotion turns the view-pixel drag back into work pixels through the inverted matrix, then
 * moves or resizes cropRect and clamps it into imageRect. cropRect is the caller's RectF, changed
 * in place, so whoever passed it in sees each edit. setup must run before setMatrix, draw or any
 * touch, since they all use the matrix it copies.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The crop frame over a CropImageView. Its rectangle is kept in work-bitmap pixels, within the
 * image, and drawn through the display matrix; the area outside it is darkened.
 */
public class CropFrame {
    /**
     * Bit flags: getHit may OR one horizontal and one vertical edge, for example GROW_LEFT |
     * GROW_TOP gives 5 for a corner, while MOVE is never combined with them.
     */
    static final int GROW_NONE = 0;
    static final int GROW_LEFT = 1;
    static final int GROW_RIGHT = 2;
    static final int GROW_TOP = 4;
    static final int GROW_BOTTOM = 8;
    static final int MOVE = 16;
    /** How near an edge, in view pixels, a touch grabs it. */
    private static final float EDGE_SLOP = 20f;
    /** The smallest width, in work-bitmap pixels, a resize leaves. */
    private static final float MIN_SIZE = 20f;

    private CropImageView view;
    private Matrix matrix;
    private Rect imageRect;
    private RectF cropRect;
    /**
     * Off by default, and then getHit only ever reports MOVE or GROW_NONE.
     */
    private boolean resizable = false;
    /**
     * Only adds the centre line to the drawing; hit testing and motion are the same either way.
     */
    private boolean rolling = false;
    /**
     * Work-bitmap pixels per source pixel; 1 makes both coordinate systems the same.
     */
    private float scale = 1.0f;
    private final Paint outsidePaint = new Paint();
    private final Paint framePaint = new Paint();

    public CropFrame(CropImageView view) {
        this.view = view;
        outsidePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
    }

    public void setup(Matrix matrix, Rect imageRect, RectF cropRect) {
        // The matrix is copied, and later setMatrix calls overwrite this copy; imageRect and
        // cropRect are kept by reference.
        this.matrix = new Matrix(matrix);
        this.imageRect = imageRect;
        this.cropRect = cropRect;
    }

    void setMatrix(Matrix matrix) {
        // Needs setup first, because it writes into the copy that setup made.
        this.matrix.set(matrix);
    }

    public void enableResize() {
        resizable = true;
    }

    public void setRolling(boolean rolling) {
        this.rolling = rolling;
    }

    /**
     * @param scale the work bitmap's scale to the source bitmap
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * @return the frame's area in source-bitmap pixels
     */
    public Rect getCropRect() {
        // For example, scale 0.5 and cropRect (50, 50, 150, 100) give (100, 100, 300, 200); the
        // int casts truncate toward zero.
        return new Rect((int) (cropRect.left / scale), (int) (cropRect.top / scale),
                (int) (cropRect.right / scale), (int) (cropRect.bottom / scale));
    }

    public void release() {
        // handleMotion invalidates the view, so it must not run after this.
        view = null;
    }

    private RectF getDrawRect() {
        RectF rect = new RectF();
        // mapRect gives the bounding box of the mapped corners, which for the scale-and-translate
        // matrix from fitImage is the exact rectangle.
        matrix.mapRect(rect, cropRect);
        return rect;
    }

    void draw(Canvas canvas) {
        RectF rect = getDrawRect();
        Path outside = new Path();
        outside.addRect(rect, Path.Direction.CW);
        // The inverse fill paints everything outside the rectangle, so the darkening covers the
        // whole canvas except the frame.
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(outside, outsidePaint);
        canvas.drawRect(rect, framePaint);
        if (rolling) {
            // the line between the two screens
            canvas.drawLine(rect.centerX(), rect.top, rect.centerX(), rect.bottom, framePaint);
        }
    }

    /**
     * @return the edges that a touch at (x, y) in view pixels grabs, MOVE inside, or GROW_NONE
     */
    int getHit(float x, float y) {
        RectF rect = getDrawRect();
        int edge = GROW_NONE;
        if (resizable) {
            // An edge counts only along its own span widened by the slop, so a touch far beyond a
            // corner grabs nothing.
            boolean alongY = y > rect.top - EDGE_SLOP && y < rect.bottom + EDGE_SLOP;
            boolean alongX = x > rect.left - EDGE_SLOP && x < rect.right + EDGE_SLOP;
            // Left is tested before right, so on a frame drawn narrower than twice the slop, a
            // touch near both edges grabs the left one.
            if (alongY && Math.abs(x - rect.left) < EDGE_SLOP) {
                edge |= GROW_LEFT;
            } else if (alongY && Math.abs(x - rect.right) < EDGE_SLOP) {
                edge |= GROW_RIGHT;
            }
            if (alongX && Math.abs(y - rect.top) < EDGE_SLOP) {
                edge |= GROW_TOP;
            } else if (alongX && Math.abs(y - rect.bottom) < EDGE_SLOP) {
                edge |= GROW_BOTTOM;
            }
        }
        // Edges win over MOVE. For example, a frame drawn at (100, 100)-(300, 200) touched at
        // (290, 150) is 10 pixels from the right edge, which gives GROW_RIGHT when the frame is
        // resizable and MOVE when it is not.
        if (edge == GROW_NONE && rect.contains(x, y)) {
            edge = MOVE;
        }
        return edge;
    }

    /**
     * Moves the frame, or resizes it by the grabbed edges, by a drag of (dx, dy) view pixels.
     */
    void handleMotion(int edge, float dx, float dy) {
        float[] delta = {dx, dy};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        // mapVectors ignores translation, so only the scale applies: at display scale 2 a drag of
        // 20 view pixels becomes 10 work pixels.
        inverse.mapVectors(delta);
        if (edge == MOVE) {
            moveBy(delta[0], delta[1]);
        } else {
            growBy(edge, delta[0], delta[1]);
        }
        view.invalidate();
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        // A move keeps the size and only shifts the rectangle back inside the image.
        keepInImage(cropRect);
    }

    /**
     * The grabbed edges follow the drag, the other side keeps the width to height ratio.
     */
    private void growBy(int edge, float dx, float dy) {
        // The ratio comes from the current rectangle. For example, with (50, 50, 150, 100), ratio
        // 2 and GROW_RIGHT by 10, the width becomes 110 and the height 55; centred on 75, that
        // gives top 47.5 and bottom 102.5.
        float ratio = cropRect.width() / cropRect.height();
        float width;
        if ((edge & (GROW_LEFT | GROW_RIGHT)) != 0) {
            width = cropRect.width() + ((edge & GROW_LEFT) != 0 ? -dx : dx);
        } else {
            width = (cropRect.height() + ((edge & GROW_TOP) != 0 ? -dy : dy)) * ratio;
        }
        float height = width / ratio;
        // A size outside the limits drops the whole step instead of clamping it, so the frame
        // stays as it was: on a 200-wide image, a drag asking for width 300 changes nothing.
        if (width < MIN_SIZE || width > imageRect.width() || height > imageRect.height()) {
            return;
        }
        RectF rect = new RectF(cropRect);
        if ((edge & GROW_LEFT) != 0) {
            rect.left = rect.right - width;
        } else if ((edge & GROW_RIGHT) != 0) {
            rect.right = rect.left + width;
        } else {
            // With only a vertical edge grabbed, the width changes about the old centre.
            rect.left = cropRect.centerX() - width / 2;
            rect.right = cropRect.centerX() + width / 2;
        }
        if ((edge & GROW_TOP) != 0) {
            rect.top = rect.bottom - height;
        } else if ((edge & GROW_BOTTOM) != 0) {
            rect.bottom = rect.top + height;
        } else {
            // With only a side edge grabbed, the height changes about the old centre.
            rect.top = cropRect.centerY() - height / 2;
            rect.bottom = cropRect.centerY() + height / 2;
        }
        // The size already fits the image, so clamping here only shifts the rectangle and never
        // shrinks it.
        keepInImage(rect);
        cropRect.set(rect);
    }

    private void keepInImage(RectF rect) {
        // Shifts the rectangle by however far an edge sticks out: overshoot on the left or top
        // gives a positive offset, and overshoot on the right or bottom a negative one. For
        // example, left at -30 on an image starting at 0 moves the rectangle by 30.
        rect.offset(Math.max(0, imageRect.left - rect.left) + Math.min(0, imageRect.right - rect.right),
                Math.max(0, imageRect.top - rect.top) + Math.min(0, imageRect.bottom - rect.bottom));
    }
}
