/*
 * Lets the user choose a region of an image, turn it in 90 degree steps and set it as the
 * wallpaper in scrolling (double-width) or fixed mode. onCreate reads the screen size first,
 * because loadSourceImage decodes the source with that size. The source can be a path, a content
 * or file URI, or the current wallpaper through a temp cache file. It becomes sourceBitmap plus a
 * possibly downscaled workBitmap that the crop view shows. initCropFrame sizes the frame in
 * workBitmap space, and applyCrop maps the chosen rectangle back onto sourceBitmap, cuts and
 * applies it, then caches the source in the background. A synchronized rotating flag blocks apply
 * and rotate while a rotation is in progress.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lmanzhuo.wallpaper.R;
import com.nd.hilauncherdev.config.BaseConfig;
import com.nd.hilauncherdev.kitset.util.BitmapUtil;
import com.nd.hilauncherdev.kitset.util.DeviceUtil;
import com.nd.hilauncherdev.kitset.util.FileUtil;
import com.nd.hilauncherdev.kitset.util.ScreenUtil;
import com.nd.hilauncherdev.kitset.util.ThreadUtil;
import com.nd.hilauncherdev.myphone.mytheme.util.StorageUtil;
import com.nd.hilauncherdev.myphone.mytheme.util.ViewUtil;
import com.nd.hilauncherdev.myphone.mytheme.util.WallpaperUtil;

import java.io.FileInputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so every instance shares the directory that onCreate last set; the temp wallpaper
     * file is built from it.
     */
    public static String cacheDirectory;
    private View cropBottomView;
    CropFrame cropHighlight;
    LinearLayout cropMainLayout;
    CropFrame cropOverlay;
    /**
     * Read from the intent extras only; nothing shown here uses it afterwards.
     */
    private boolean is91Po;
    private String lastPath = null;
    private String lastUri = null;
    private ProgressDialog mProgress;
    private ImageView scrollImageView;
    private ImageView notScrollImageView;
    /**
     * Cleared in onCreate when no SD card is available, which turns off caching the source in
     * applyCrop.
     */
    private boolean useCache = true;
    private PopupWindow popupWindow;
    private static final String TAG = "CropImageActivity";
    public static String fallbackCacheDirectory = BaseConfig.CACHE_DIR;
    final Handler mainHandler = new Handler();
    private boolean rotating = false;
    CropImageView cropImageView = null;
    /**
     * Becomes 2 once decodeSampledBitmap halves the image, and initCropFrame then uses the larger
     * 1.2 size factor.
     */
    int sampleSize = 1;
    boolean rolling = true;
    boolean setResultFlag = false;
    /**
     * Total turn of workBitmap in degrees, raised by 90 on each rotate click; readers use it
     * modulo 360 or 180.
     */
    int rotation = 0;
    /**
     * Ratio from sourceBitmap to workBitmap, below 1 only when loadSourceImage shrank the image to
     * the screen width.
     */
    float scale = 1.0f;
    boolean wallpaperSet = false;
    /**
     * sourceBitmap keeps the decoded image in its original orientation and is the one that gets
     * cut; workBitmap is the displayed copy, scaled and rotated.
     */
    Bitmap sourceBitmap = null;
    Bitmap workBitmap = null;
    int workWidth = 0;
    int workHeight = 0;
    /**
     * Size of sourceBitmap; workWidth and workHeight above hold the size of the possibly scaled
     * and rotated workBitmap.
     */
    int bitmapWidth = 0;
    int bitmapHeight = 0;
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * An image side longer than 1.8 screen lengths triggers sampling by 2 in decodeSampledBitmap.
     */
    private final float widthRatio = 1.8f;
    private final float heightRatio = 1.8f;
    /**
     * Cleared on special devices, after which the scroll button only shows a toast.
     */
    private boolean rollSupported = true;
    private float zoom = 1.0f;
    private float threshold = 100.0f;
    String imagePath = null;
    boolean liveWallpaper = false;
    Bitmap phoneFrameBitmap = null;
    Matrix displayMatrix = null;
    /**
     * Set by the first applyCrop run so that later calls do nothing.
     */
    boolean cropDone = false;

    /**
     * Before Froyo, and on any exception (for example a missing external cache dir), the
     * configured fallback directory is used.
     */
    private static String getCacheDirectory(Context context) {
        String path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                path = context.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                Log.w(TAG, e.toString());
                path = fallbackCacheDirectory;
            }
        } else {
            path = fallbackCacheDirectory;
        }
        return path;
    }

    static void deleteTempWallpaper(String directory) {
        FileUtil.delete(directory + "/current_wallpaper_temp.jpg");
    }

    /**
     * Removes the current crop frame, swaps which mode button looks pressed, and refreshes the
     * display matrix.
     */
    private void setRollingMode(boolean roll) {
        this.rolling = roll;
        this.cropImageView.removeCropFrame(this.cropOverlay);
        if (roll) {
            this.scrollImageView.setImageResource(R.drawable.crop_wallpaper_double_press);
            this.notScrollImageView.setImageResource(R.drawable.crop_wallpaper_single_normal);
        } else {
            this.scrollImageView.setImageResource(R.drawable.crop_wallpaper_double_normal);
            this.notScrollImageView.setImageResource(R.drawable.crop_wallpaper_single_press);
        }
        this.cropImageView.setRolling(this.rolling);
        updateDisplayMatrix();
    }

    /**
     * Returns false after finishing the activity when no bitmap could be obtained.
     */
    private boolean loadSourceImage() {
        Intent i = getIntent();
        boolean doLoad = false;
        Bundle extras = i.getExtras();
        if (extras != null) {
            this.imagePath = extras.getString("image_path");
            this.rolling = extras.getBoolean("isWallpaperRolling", true);
            this.setResultFlag = extras.getBoolean("set_result", false);
            this.liveWallpaper = extras.getBoolean("LIVE_WALLPAPER", false);
            this.is91Po = extras.getBoolean("IS_91_PO", false);
            // Even without the extra, a live wallpaper currently in use forces scrolling mode.
            if (!this.liveWallpaper) {
                this.liveWallpaper = WallpaperUtil.isLiveWallpaper(WallpaperManager.getInstance(this).getWallpaperInfo());
            }
            if (this.liveWallpaper) {
                this.rolling = true;
            }
        }
        // Runs after the extras, so on special devices fixed mode wins even over a live wallpaper.
        if (isSpecialDevice()) {
            this.rollSupported = false;
            this.rolling = false;
        }
        // The marker string "current_wallpaper_path" means the current wallpaper: the cached temp
        // JPEG is preferred, with the system wallpaper drawable as fallback.
        if (isCurrentWallpaperSource()) {
            boolean ret = false;
            boolean existTempCache = FileUtil.exists(cacheDirectory + "/current_wallpaper_temp.jpg");
            if (existTempCache) {
                this.sourceBitmap = decodeSampledBitmap(cacheDirectory + "/current_wallpaper_temp.jpg");
                if (this.sourceBitmap != null) {
                    ret = true;
                }
            }
            if (ret) {
                this.imagePath = cacheDirectory + "/current_wallpaper_temp.jpg";
            } else {
                try {
                    Drawable drawable = WallpaperManager.getInstance(this).peekDrawable();
                    if (drawable != null) {
                        this.sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        } else {
            // Without an image_path extra, the intent data string (a URI) is decoded instead.
            if (this.imagePath == null) {
                this.imagePath = i.getDataString();
            }
            this.sourceBitmap = decodeSampledBitmap(this.imagePath);
        }
        if (this.sourceBitmap == null) {
            finish();
            Toast.makeText(this, R.string.editor_filter_no_wallpaper, 100).show();
        } else {
            this.bitmapWidth = this.sourceBitmap.getWidth();
            this.bitmapHeight = this.sourceBitmap.getHeight();
            this.scale = 1.0f;
            // Shrinks to screen width only when no size check matches and the image is bigger than
            // the screen in both sides. Example: screen 720 wide and bitmap 1440 wide gives scale
            // 0.5 and a work bitmap of half size.
            if (!isScreenAspectMatch() && this.bitmapWidth > this.screenWidth && this.bitmapHeight > this.screenHeight) {
                this.scale = (float) this.screenWidth / this.sourceBitmap.getWidth();
                Matrix scaleMatrix = new Matrix();
                scaleMatrix.postScale(this.scale, this.scale);
                this.workBitmap = Bitmap.createBitmap(this.sourceBitmap, 0, 0, this.bitmapWidth, this.bitmapHeight, scaleMatrix, true);
            } else {
                this.workBitmap = Bitmap.createBitmap(this.sourceBitmap, 0, 0, this.bitmapWidth, this.bitmapHeight, null, true);
            }
            this.workWidth = this.workBitmap.getWidth();
            this.workHeight = this.workBitmap.getHeight();
            doLoad = true;
        }
        return doLoad;
    }

    /**
     * Decodes the file twice: first for its size only, then for pixels with an optional sample
     * size of 2. The first stream is consumed, so a second one is opened; both are closed.
     * Returns null on a null path or any failure.
     */
    private Bitmap decodeSampledBitmap(String filePath) {
        // bounds is the stream for the size pass and is is the stream for the pixel pass; the
        // finally block closes both.
        InputStream is = null;
        InputStream bounds = null;
        Bitmap bitmap = null;
        if (filePath != null) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                if (filePath.indexOf("content://") != -1) {
                    ContentResolver cr = getContentResolver();
                    bounds = cr.openInputStream(Uri.parse(filePath));
                    BitmapFactory.decodeStream(bounds, null, options);
                    is = cr.openInputStream(Uri.parse(filePath));
                } else {
                    // Strips the scheme up to the colon. Example: "file:/sdcard/a.jpg" becomes
                    // "/sdcard/a.jpg".
                    if (filePath.indexOf("file:/") != -1) {
                        filePath = filePath.substring(filePath.indexOf(":/") + 1);
                    }
                    bounds = new FileInputStream(filePath);
                    BitmapFactory.decodeStream(bounds, null, options);
                    is = new FileInputStream(filePath);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // These size checks decide whether the image may skip sampling.
                boolean isMainMatch = (960 == options.outWidth && 800 == options.outHeight) || (this.screenWidth * 2 == options.outWidth && this.screenHeight == options.outHeight) || isSizeMatched();
                // outWidth stays -1 when the size pass failed, and then no sampling is done.
                if (!isMainMatch && options.outWidth != -1 && options.outHeight != -1) {
                    // Landscape images are judged by height and others by width. Example: a
                    // 720x1280 screen and a 1600x2400 image, where 1600 is more than 1296, decodes
                    // at 800x1200.
                    if (options.outWidth > options.outHeight) {
                        if (options.outHeight > this.heightRatio * this.screenHeight) {
                            options.inSampleSize = 2;
                            this.sampleSize = 2;
                        }
                    } else if (options.outWidth > this.widthRatio * this.screenWidth) {
                        options.inSampleSize = 2;
                        this.sampleSize = 2;
                    }
                }
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                try {
                    if (bounds != null) {
                        bounds.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
        return bitmap;
    }

    final synchronized void setRotating(boolean rotating) {
        this.rotating = rotating;
    }

    /**
     * True for a 960x800 bitmap, a bitmap of twice the screen width by the screen height, or the
     * size from WallpaperUtil with its width doubled.
     */
    final boolean isScreenAspectMatch() {
        return (960 == this.bitmapWidth && 800 == this.bitmapHeight) || (this.screenWidth * 2 == this.bitmapWidth && this.screenHeight == this.bitmapHeight) || isSizeMatched();
    }

    private boolean isSizeMatched() {
        int[] sizes = WallpaperUtil.getWallpaperSize(this.screenWidth, this.screenHeight);
        return sizes[0] * 2 == this.bitmapWidth && sizes[1] == this.bitmapHeight;
    }

    /**
     * Static entry point that clears the rotating flag on the given activity.
     */
    static void resetRotating(CropImageActivity activity) {
        activity.setRotating(false);
    }

    private boolean isCurrentWallpaperSource() {
        return this.imagePath != null && "current_wallpaper_path".equals(this.imagePath);
    }

    /**
     * Creates the crop frame and picks its initial bounds from the image size, the rotation and the scroll mode.
     */
    static void initCropFrame(CropImageActivity activity) {
        activity.cropOverlay = new CropFrame(activity.cropImageView);
        activity.cropOverlay.setScale(activity.scale);
        activity.cropOverlay.setRolling(activity.rolling);
        int rotatedWidth;
        // For 90 and 270 degrees width and height swap, so the checks below compare against the
        // image as it is shown.
        if (activity.rotation % 360 != 0 && activity.rotation % 360 != 180) {
            rotatedWidth = activity.bitmapHeight;
        } else {
            rotatedWidth = activity.bitmapWidth;
        }
        int rotatedHeight;
        if (activity.rotation % 360 != 0 && activity.rotation % 360 != 180) {
            rotatedHeight = activity.bitmapWidth;
        } else {
            rotatedHeight = activity.bitmapHeight;
        }
        // The frame can be resized only when the shown image is larger than the target area. That
        // area is twice the screen width in scrolling mode and one screen otherwise.
        if (activity.rolling && activity.screenWidth * 2 < rotatedWidth && activity.screenHeight < rotatedHeight
                || !activity.rolling && activity.screenWidth < rotatedWidth && activity.screenHeight < rotatedHeight) {
            activity.cropOverlay.enableResize();
        }
        // All bounds below are in workBitmap coordinates.
        Rect rect = new Rect(0, 0, activity.workWidth, activity.workHeight);
        RectF bounds;
        // Example for a matched 960x800 bitmap at scale 1: scrolling mode covers 0 to 960, and
        // fixed mode takes the centered half from 240 to 720.
        if (activity.isScreenAspectMatch() && activity.rotation % 180 == 0) {
            int frameWidth;
            if (activity.rolling) {
                frameWidth = activity.bitmapWidth;
            } else {
                frameWidth = activity.bitmapWidth / 2;
            }
            float left = rect.centerX() - frameWidth / 2;
            float top = rect.top;
            float right = frameWidth / 2 + rect.centerX();
            float bottom = rect.bottom;
            bounds = new RectF(left, top, right, bottom);
        } else if (activity.isScreenAspectMatch() && activity.rotation % 180 != 0) {
            // Scrolling mode keeps the full width and takes a centered band with the aspect of
            // twice the screen. Example: a 480x800 screen and a work rect 800 wide gives a band
            // 666.7 high.
            if (activity.rolling) {
                float ratio = activity.screenHeight / (activity.screenWidth * 2.0F);
                float frameHeight = rect.width() * ratio;
                bounds = new RectF(rect.left, rect.centerY() - frameHeight / 2.0F, rect.right, frameHeight / 2.0F + rect.centerY());
            } else {
                float ratio = (float) activity.screenWidth / activity.screenHeight;
                float frameWidth = rect.height() * ratio;
                bounds = new RectF(rect.centerX() - frameWidth / 2.0F, rect.top, frameWidth / 2.0F + rect.centerX(), rect.bottom);
            }
        } else {
            float factor;
            // A sampled bitmap is counted 1.2 times larger in the size checks below.
            if (activity.sampleSize == 1) {
                factor = 1.0F;
            } else {
                factor = 1.2F;
            }
            int scaledWidth = (int) (activity.bitmapWidth * factor);
            int scaledHeight = (int) (activity.bitmapHeight * factor);
            if (activity.rotation % 180 != 0) {
                scaledWidth = (int) (activity.bitmapHeight * factor);
                scaledHeight = (int) (factor * activity.bitmapWidth);
            }
            if (scaledWidth > activity.screenWidth && scaledHeight > activity.screenHeight) {
                // Taller than the screen but narrower than twice its width.
                if (scaledWidth < activity.screenWidth * 2 && scaledHeight > activity.screenHeight) {
                    if (activity.rolling) {
                        float ratio = activity.screenHeight / (activity.screenWidth * 2.0F);
                        float frameHeight = rect.width() * ratio;
                        bounds = new RectF(rect.left, rect.centerY() - frameHeight / 2.0F, rect.right, frameHeight / 2.0F + rect.centerY());
                    } else {
                        // A screen-sized frame scaled into work space, centered and clamped to the
                        // image edges.
                        int frameWidth = (int) (activity.screenWidth * activity.scale);
                        int frameHeight = (int) (activity.screenHeight * activity.scale);
                        float left = Math.max(0, rect.centerX() - frameWidth / 2);
                        float top = Math.max(0, rect.centerY() - frameHeight / 2);
                        float right = Math.min(rect.width(), frameWidth / 2 + rect.centerX());
                        float bottom = Math.min(rect.height(), frameHeight / 2 + rect.centerY());
                        bounds = new RectF(left, top, right, bottom);
                    }
                } else {
                    // Example: a 720x1280 screen with scrolling, scale 0.5 and a 1500x1000 work
                    // rect gives a 720x640 frame at left 390, top 180, right 1110, bottom 820.
                    float targetWidth = activity.rolling ? activity.screenWidth * 2 : activity.screenWidth;
                    float targetHeight = activity.screenHeight;
                    float frameWidth = targetWidth * activity.scale;
                    float frameHeight = targetHeight * activity.scale;
                    float left = Math.max(0.0F, rect.centerX() - frameWidth / 2.0F);
                    float top = Math.max(0.0F, rect.centerY() - frameHeight / 2.0F);
                    float right = Math.min(rect.width(), frameWidth / 2.0F + rect.centerX());
                    float bottom = Math.min(rect.height(), frameHeight / 2.0F + rect.centerY());
                    bounds = new RectF(left, top, right, bottom);
                }
            } else {
                // An image no larger than the screen in both sides is selected whole.
                bounds = new RectF(rect);
            }
        }
        // Decoded on the first call only and kept for later ones.
        if (activity.phoneFrameBitmap == null) {
            activity.phoneFrameBitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.crop_wallpaper_phone_frame);
        }
        // The frame is set up with the current display matrix before it is added to the view and
        // given as the crop rect.
        activity.cropOverlay.setup(activity.displayMatrix, rect, bounds);
        activity.cropImageView.addCropFrame(activity.cropOverlay);
        activity.cropImageView.setCropRect(bounds);
    }

    /**
     * Both this reader and setRotating lock the activity, so every thread sees the same value of
     * the flag.
     */
    private synchronized boolean isRotating() {
        return this.rotating;
    }

    /**
     * Copies the view's image matrix, shifts it by the view padding, then posts a RefreshTask to
     * the main thread.
     */
    private void updateDisplayMatrix() {
        this.displayMatrix = new Matrix(this.cropImageView.getImageMatrix());
        this.displayMatrix.postTranslate(this.cropImageView.getPaddingLeft(), this.cropImageView.getPaddingTop());
        this.mainHandler.post(new RefreshTask(this));
    }

    /**
     * Cuts the selected area out of the source image, sets it as wallpaper and caches the source image.
     */
    static void applyCrop(CropImageActivity activity) {
        if (!activity.cropDone && activity.cropHighlight != null) {
            activity.cropDone = true;
            int degrees = activity.rotation % 360;
            Rect rect = activity.cropHighlight.getCropRect();
            // map the selected rectangle back onto the unrotated source image
            switch (degrees) {
                case 0:
                    break;
                // Example: a 1000x600 source shown at 90 degrees, with a selection at left 100,
                // top 200, 300 wide and 400 high, maps to left 200, top 200, 400 wide and 300
                // high.
                case 90: {
                    int left = rect.top;
                    int top = activity.bitmapHeight - (rect.left + rect.width());
                    rect = new Rect(left, top, rect.height() + left, rect.width() + top);
                    break;
                }
                case 180: {
                    int left = activity.bitmapWidth - (rect.left + rect.width());
                    int top = activity.bitmapHeight - (rect.top + rect.height());
                    rect = new Rect(left, top, rect.width() + left, rect.height() + top);
                    break;
                }
                case 270: {
                    int left = activity.bitmapWidth - (rect.top + rect.height());
                    int top = rect.left;
                    rect = new Rect(left, top, rect.height() + left, rect.width() + top);
                    break;
                }
                default:
                    break;
            }
            // Only the start corner is clamped; the widths passed to createBitmap below are capped
            // at the source edges instead.
            rect.left = Math.max(0, rect.left);
            rect.top = Math.max(0, rect.top);
            float factor;
            // Scale so that the height of the result equals the screen height. Example: a 1280
            // high screen and a 2000 high crop gives 0.64; any factor of 1 or more is never
            // applied.
            if (!activity.isScreenAspectMatch()) {
                int cropHeight = degrees % 180 == 0 ? rect.height() : rect.width();
                factor = (float) activity.screenHeight / cropHeight;
            } else {
                factor = 1.0F;
            }
            Bitmap bitmap;
            // A single createBitmap call cuts, rotates and, when needed, scales, so the result
            // comes out in the shown orientation.
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                if (factor < 1.0F) {
                    matrix.postScale(factor, factor);
                }
                bitmap = Bitmap.createBitmap(activity.sourceBitmap, rect.left, rect.top,
                        Math.min(rect.width(), activity.bitmapWidth - rect.left), Math.min(rect.height(), activity.bitmapHeight - rect.top),
                        matrix, true);
            } else if (factor < 1.0F) {
                Matrix matrix = new Matrix();
                matrix.postScale(factor, factor);
                bitmap = Bitmap.createBitmap(activity.sourceBitmap, rect.left, rect.top,
                        Math.min(rect.width(), activity.bitmapWidth - rect.left), Math.min(rect.height(), activity.bitmapHeight - rect.top),
                        matrix, true);
            } else {
                bitmap = Bitmap.createBitmap(activity.sourceBitmap, rect.left, rect.top,
                        Math.min(rect.width(), activity.bitmapWidth - rect.left), Math.min(rect.height(), activity.bitmapHeight - rect.top),
                        null, false);
            }
            Intent intent = new Intent("com.nd.android.pandahome.wallpaper_edit");
            intent.putExtra("isWallpaperRolling", activity.rolling);
            if (activity.liveWallpaper) {
                intent.putExtra("isLiveWallpaper", true);
            }
            // The broadcast goes out before the wallpaper is set; wallpaperSet is cleared again if
            // setting fails.
            activity.sendBroadcast(intent);
            activity.wallpaperSet = true;
            try {
                if (activity.rolling) {
                    WallpaperUtil.applyWallpaper(activity, bitmap);
                } else {
                    // a fixed wallpaper is centered on a double-width canvas
                    int width = activity.screenWidth;
                    int height = activity.screenHeight;
                    Rect target = new Rect(width / 2, 0, width + width / 2, height);
                    Bitmap paddedBitmap = Bitmap.createBitmap(activity.screenWidth * 2, activity.screenHeight, Bitmap.Config.ARGB_8888);
                    new Canvas(paddedBitmap).drawBitmap(bitmap, null, target, null);
                    WallpaperUtil.applyWallpaper(activity, paddedBitmap);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                activity.wallpaperSet = false;
            }
            // The source is saved by a background SaveCacheTask, unless it is a live wallpaper,
            // caching is off, or the source is already the temp file.
            if (!activity.liveWallpaper) {
                if (activity.useCache) {
                    String tempPath = cacheDirectory + "/current_wallpaper_temp.jpg";
                    if (activity.imagePath == null || !activity.imagePath.equals(tempPath)) {
                        ThreadUtil.execute(new SaveCacheTask(activity, activity.sourceBitmap));
                    }
                }
            }
        }
    }

    /**
     * When rotated is true, the old frame is removed and the matrix refreshed before an InitTask
     * is run on a background thread; nothing happens once the activity is finishing.
     */
    private void showCropImage(boolean rotated) {
        if (!isFinishing()) {
            this.cropImageView.setImageBitmapResetBase(this.workBitmap, true);
            if (rotated) {
                if (this.cropOverlay != null) {
                    this.cropImageView.removeCropFrame(this.cropOverlay);
                }
                updateDisplayMatrix();
            }
            ThreadUtil.execute(new InitTask(this));
        }
    }

    /**
     * An exception while reading the model is ignored; the two DeviceUtil checks can still mark
     * the device.
     */
    private static boolean isSpecialDevice() {
        boolean ret = false;
        try {
            ret = DeviceUtil.getModel().contains("HTC D610t");
        } catch (Exception e) {
        }
        return ret || DeviceUtil.isFixedWallpaperModel() || DeviceUtil.isFixedWallpaperRom();
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen size is read here and must be set before loadSourceImage, which compares the
        // image against it.
        ScreenUtil.init(this);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myphone_wp_cropimage_new);
        this.useCache = StorageUtil.isSdCardAvailable();
        cacheDirectory = this.useCache ? getCacheDirectory(this) : "";
        int[] wh = ScreenUtil.getScreenSize();
        this.screenWidth = wh[0];
        this.screenHeight = wh[1];
        this.wallpaperSet = false;
        // On failure loadSourceImage has already finished the activity, so none of the views are
        // wired.
        if (loadSourceImage()) {
            this.cropMainLayout = findViewById(R.id.crop_main);
            this.cropMainLayout.setBackgroundColor(0xFF3F4C66);
            this.cropImageView = findViewById(R.id.image);
            ViewUtil.setupView(this.cropImageView);
            this.cropImageView.setImageSize(this.workBitmap.getWidth(), this.workBitmap.getHeight());
            findViewById(R.id.goback).setOnClickListener(this);
            findViewById(R.id.wallpaper_apply).setOnClickListener(this);
            findViewById(R.id.rotate).setOnClickListener(this);
            findViewById(R.id.scroll).setOnClickListener(this);
            findViewById(R.id.not_scroll).setOnClickListener(this);
            this.scrollImageView = findViewById(R.id.scroll_img);
            this.notScrollImageView = findViewById(R.id.not_scroll_img);
            // Shows the image first, then applies the starting mode, which refreshes the display
            // matrix.
            showCropImage(false);
            setRollingMode(this.rolling);
            Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crop_phone_frame1);
            Rect rect = new Rect();
            // The padding stored in the nine-patch chunk is read into rect and passed to the phone
            // frame drawable.
            NinePatchHelper.readPadding(frameBitmap.getNinePatchChunk(), rect);
            NinePatchDrawable phoneFrame = new NinePatchDrawable(getResources(), frameBitmap, frameBitmap.getNinePatchChunk(), rect, null);
            this.cropImageView.setPhoneFrame(phoneFrame);
            this.cropBottomView = findViewById(R.id.crop_bottom);
        }
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        if (this.mProgress != null) {
            this.mProgress.dismiss();
        }
        // The success toast uses the application context because the activity is being destroyed.
        if (this.wallpaperSet) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.myphone_wallpaper_set_success), Toast.LENGTH_SHORT).show();
        }
        if (this.cropOverlay != null) {
            this.cropOverlay.release();
        }
        // workBitmap is kept when the current wallpaper was only viewed and not set.
        if (!isCurrentWallpaperSource() || this.wallpaperSet) {
            BitmapUtil.recycle(this.workBitmap);
        }
        System.gc();
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open popup takes the key press and is dismissed instead of passing it on.
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.app.Activity
    protected void onResume() {
        // Resets the crop view to "no_filter" each time the activity resumes, then redraws it.
        this.cropImageView.setFilter("no_filter");
        this.cropImageView.invalidate();
        super.onResume();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                return;
            case R.id.wallpaper_apply:
                // Ignored during a rotation; otherwise a cancelable progress dialog is shown and
                // an ApplyTask runs on a background thread.
                if (!isRotating()) {
                    this.mProgress = new ProgressDialog(this);
                    this.mProgress.setMessage(getResources().getString(R.string.wallpaper_apply_loading));
                    this.mProgress.setCancelable(true);
                    this.mProgress.show();
                    ThreadUtil.execute(new ApplyTask(this));
                    return;
                }
                return;
            case R.id.not_scroll:
                if (this.rolling) {
                    // A live wallpaper cannot switch to fixed mode; only a hint is shown.
                    if (this.liveWallpaper) {
                        Toast toast = Toast.makeText(this, getResources().getString(R.string.wallpaper_liveWp_noCroll), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.myphone_bottom_content));
                        toast.show();
                        return;
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.wallpaper_not_scroll_description), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.myphone_bottom_content));
                    toast.show();
                    setRollingMode(false);
                    return;
                }
                return;
            case R.id.scroll:
                if (!this.rolling) {
                    if (this.rollSupported) {
                        setRollingMode(true);
                        return;
                    } else {
                        Toast.makeText(this, R.string.editor_filter_htcone_no_roll, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            case R.id.rotate:
                // The rotating flag is set before the 90 degree turn so that repeated clicks are
                // ignored. Example: a 720x640 workBitmap becomes 640x720 and is shown again with a
                // new frame.
                if (!isRotating()) {
                    setRotating(true);
                    this.rotation += 90;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90.0f);
                    this.workBitmap = Bitmap.createBitmap(this.workBitmap, 0, 0, this.workWidth, this.workHeight, matrix, true);
                    this.workWidth = this.workBitmap.getWidth();
                    this.workHeight = this.workBitmap.getHeight();
                    showCropImage(true);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
