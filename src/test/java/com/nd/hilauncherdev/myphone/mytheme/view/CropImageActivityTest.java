/*
 * Robolectric tests that launch CropImageActivity through the CropImageLauncher helpers with
 * generated images. They check the work bitmap, the frame, the mode buttons, rotation, and
 * everything apply produces: the system wallpaper, the broadcast, the cached JPEG, the result and
 * finishing. External storage is mounted before each test, and expected sizes come from the test
 * display metrics, so the expectations follow the configured screen.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import static com.nd.hilauncherdev.myphone.mytheme.view.CropImageLauncher.imageIntent;
import static com.nd.hilauncherdev.myphone.mytheme.view.CropImageLauncher.launch;
import static com.nd.hilauncherdev.myphone.mytheme.view.CropImageLauncher.settle;
import static com.nd.hilauncherdev.myphone.mytheme.view.CropImageLauncher.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lmanzhuo.wallpaper.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The expected frame and wallpaper sizes are derived from these metrics.
     */
    private final DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
    /**
     * The shadowed manager records what apply sets, and the tests read it back by flag.
     */
    private final WallpaperManager wallpaperManager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void mountSdCard() {
        // Runs before each test so that storage reports as mounted; the no-SD-card test overrides
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A PNG whose colour changes along both axes, so that every area of it differs. */
    private String image(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Red follows x and green follows y, so a cut from the wrong area fails the pixel
                // comparison; integer division keeps each channel within 0..254.
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 128));
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the activity decodes exactly these colours.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** A drag from the middle of the view by (dx, dy) view pixels. */
    static void drag(View view, float dx, float dy) {
        // The drag starts at the view's centre, where the tests expect a frame, so DOWN selects a
        // move.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        // UP ends the drag, so the next drag starts with a fresh hit test.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Exactly one frame is in the view, and it is the one that apply cuts. */
    private static Rect frame(CropImageActivity activity) {
        assertEquals(1, activity.cropImageView.cropFrames.size());
        assertSame(activity.cropHighlight, activity.cropImageView.cropFrames.get(0));
        return activity.cropHighlight.getCropRect();
    }

    private static int icon(CropImageActivity activity, int id) {
        // Reads which drawable resource the ImageView was given, through Robolectric's shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private File cache() {
        // The file under the activity's static cacheDirectory where apply caches the source.
        return new File(CropImageActivity.cacheDirectory + "/current_wallpaper_temp.jpg");
    }

    @Test
    public void opensABigImageSampledWithATwoScreenFrame() throws Exception {
        CropImageActivity activity = launch(imageIntent(image(1600, 1200))).get();
        assertFalse(activity.isFinishing());
        // The test expects the 1600-wide source sampled to 800 and a work bitmap one screen wide.
        assertEquals(800, activity.bitmapWidth);
        assertEquals(screen.widthPixels, activity.workWidth);
        Rect rect = frame(activity);
        // Rolling is the default: the frame spans two screens and one screen height in source
        // pixels, within 1 for truncation, and is centred on the 800-wide bitmap.
        assertEquals(2 * screen.widthPixels, rect.width(), 1);
        assertEquals(screen.heightPixels, rect.height(), 1);
        assertEquals(400, rect.centerX(), 1);
    }

    @Test
    public void missingImageToastsAndFinishes() throws Exception {
        // A path that does not exist must show the no-wallpaper toast and finish.
        CropImageActivity activity = launch(imageIntent(folder.getRoot() + "/none.jpg")).get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.editor_filter_no_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void currentWallpaperOpensTheSystemWallpaperThenTheCachedSource() throws Exception {
        // With no cache file, current_wallpaper_path opens the system wallpaper, 300 wide here.
        wallpaperManager.setBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        CropImageActivity activity = launch(imageIntent("current_wallpaper_path")).get();
        assertEquals(300, activity.bitmapWidth);

        // Applying a 250 by 100 image in fixed mode writes the cache, and the next
        // current_wallpaper_path launch opens that file instead.
        activity = launch(imageIntent(image(250, 100)).putExtra("isWallpaperRolling", false)).get();
        tap(activity, R.id.wallpaper_apply);
        assertTrue(cache().exists());
        activity = launch(imageIntent("current_wallpaper_path")).get();
        assertEquals(cache().getPath(), activity.imagePath);
        assertEquals(250, activity.bitmapWidth);
    }

    @Test
    public void dragMovesTheFrameWithinTheImageInSourcePixels() throws Exception {
        CropImageActivity activity = launch(imageIntent(image(1600, 1200))).get();
        // Measured before dragging, to check that drags shift the frame without resizing it.
        int width = frame(activity).width();
        // A drag far past the edge stops at the image's left border, 0 in source pixels.
        drag(activity.cropImageView, -1000, 0);
        assertEquals(0, frame(activity).left);
        drag(activity.cropImageView, 1000, 0);
        // A drag far to the right stops at bitmapWidth, within 1 for truncation.
        assertEquals(activity.bitmapWidth, frame(activity).right, 1);
        assertEquals(width, frame(activity).width());
    }

    @Test
    public void modeButtonsSwapIconsAndFrame() throws Exception {
        CropImageActivity activity = launch(imageIntent(image(1600, 1200))).get();
        // not_scroll switches to one screen: its icon shows pressed, the other normal, and the
        // frame is one screen wide.
        tap(activity, R.id.not_scroll);
        assertFalse(activity.rolling);
        assertEquals(R.drawable.crop_wallpaper_single_press, icon(activity, R.id.not_scroll_img));
        assertEquals(R.drawable.crop_wallpaper_double_normal, icon(activity, R.id.scroll_img));
        assertEquals(screen.widthPixels, frame(activity).width(), 1);
        // scroll switches back, and the frame returns to two screens.
        tap(activity, R.id.scroll);
        assertTrue(activity.rolling);
        assertEquals(R.drawable.crop_wallpaper_double_press, icon(activity, R.id.scroll_img));
        assertEquals(R.drawable.crop_wallpaper_single_normal, icon(activity, R.id.not_scroll_img));
        assertEquals(2 * screen.widthPixels, frame(activity).width(), 1);
    }

    @Test
    public void liveWallpaperRefusesFixedModeAndIsNotCached() throws Exception {
        // With the LIVE_WALLPAPER extra, fixed mode is refused with a toast and rolling stays on.
        CropImageActivity activity = launch(imageIntent(image(400, 300)).putExtra("LIVE_WALLPAPER", true)).get();
        tap(activity, R.id.not_scroll);
        assertTrue(activity.rolling);
        assertEquals(activity.getString(R.string.wallpaper_liveWp_noCroll), ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.wallpaper_apply);
        // The broadcast carries isLiveWallpaper, and no cache file is written for a live
        // wallpaper.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getBooleanExtra("isLiveWallpaper", false));
        assertFalse(cache().exists());
    }

    @Test
    public void fixedWallpaperModelOrRomRefusesScrolling() throws Exception {
        // One activity launches on an HTC One model, the other on another model with Sense 5.0;
        // both must start fixed and refuse scroll with the same toast.
        ShadowBuild.setModel("HTC One");
        CropImageActivity activity = launch(imageIntent(image(400, 300))).get();
        ShadowBuild.setModel("Pixel");
        ShadowSystemProperties.override("ro.build.sense.version", "5.0");
        CropImageActivity senseActivity = launch(imageIntent(image(400, 300))).get();
        for (CropImageActivity each : new CropImageActivity[] {activity, senseActivity}) {
            assertFalse(each.rolling);
            tap(each, R.id.scroll);
            assertFalse(each.rolling);
            assertEquals(each.getString(R.string.editor_filter_htcone_no_roll), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rotateTurnsTheImageAndApplyCutsTheRotatedSelection() throws Exception {
        // one screen high at most, so that neither the image nor the cut is scaled
        CropImageActivity activity = launch(imageIntent(image(screen.heightPixels + 130, screen.widthPixels + 80))).get();
        tap(activity, R.id.not_scroll);
        View rotate = activity.findViewById(R.id.rotate);
        // Two clicks in a row turn only once: the test expects 90 degrees after settle.
        rotate.performClick();
        rotate.performClick();
        settle();
        assertEquals(90, activity.rotation);
        // After a quarter turn, the work bitmap is as wide as the source was high.
        assertEquals(screen.widthPixels + 80, activity.workWidth);
        // Dragging left and down pins the frame to the bottom left; a one-screen-high frame on a
        // bitmap heightPixels + 130 high gets top 130.
        drag(activity.cropImageView, -1000, 1000);
        Rect rect = frame(activity);
        assertEquals(new Rect(0, 130, screen.widthPixels, screen.heightPixels + 130), rect);
        // The expected pixels are cut straight from the work bitmap, to compare with what apply
        // sets.
        Bitmap selected = Bitmap.createBitmap(activity.workBitmap, rect.left, rect.top, rect.width(), rect.height());
        tap(activity, R.id.wallpaper_apply);
        Bitmap wallpaper = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The selection lies centred horizontally in the wallpaper, starting at widthPixels / 2.
        assertTrue(selected.sameAs(Bitmap.createBitmap(wallpaper, screen.widthPixels / 2, 0, rect.width(), rect.height())));
    }

    @Test
    public void applySetsTheFixedSelectionOnADoubleWidthCanvasAndFinishes() throws Exception {
        // set_result asks for RESULT_OK on finish.
        ActivityController<CropImageActivity> controller = launch(imageIntent(image(1600, 1200)).putExtra("set_result", true));
        CropImageActivity activity = controller.get();
        tap(activity, R.id.not_scroll);
        tap(activity, R.id.wallpaper_apply);
        Bitmap wallpaper = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Fixed mode still sets a bitmap two screens wide: the quarter point is transparent and
        // the centre holds the selection.
        assertEquals(2 * screen.widthPixels, wallpaper.getWidth());
        assertEquals(screen.heightPixels, wallpaper.getHeight());
        assertEquals(0, Color.alpha(wallpaper.getPixel(screen.widthPixels / 4, screen.heightPixels / 2)));
        assertEquals(255, Color.alpha(wallpaper.getPixel(screen.widthPixels, screen.heightPixels / 2)));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Apply broadcasts the edit with isWallpaperRolling false for fixed mode.
        assertEquals("com.nd.android.pandahome.wallpaper_edit", broadcasts.get(0).getAction());
        assertFalse(broadcasts.get(0).getBooleanExtra("isWallpaperRolling", true));
        assertTrue(cache().length() > 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The test expects the success toast once the activity is destroyed.
        controller.destroy();
        assertEquals(activity.getString(R.string.myphone_wallpaper_set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSdCardApplyWritesNoCache() throws Exception {
        // With storage removed, apply still finishes, and no temp file appears at the root path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        CropImageActivity activity = launch(imageIntent(image(400, 300))).get();
        tap(activity, R.id.wallpaper_apply);
        assertTrue(activity.isFinishing());
        assertFalse(new File("/current_wallpaper_temp.jpg").exists());
    }

    @Test
    public void gobackFinishesWithNothingSet() throws Exception {
        CropImageActivity activity = launch(imageIntent(image(400, 300))).get();
        // goback finishes without setting a wallpaper or sending any broadcast.
        tap(activity, R.id.goback);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }
}
