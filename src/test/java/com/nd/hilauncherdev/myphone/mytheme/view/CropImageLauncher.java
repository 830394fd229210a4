/*
 * Runs CropImageActivity from the command line: launch builds it, settle drains background work
 * and then the main looper, and tap clicks one view by id and settles again. run reads the image
 * path and tap names from system properties, drives the activity, then dumps the screen, the
 * wallpaper, and the toasts and broadcasts recorded by the shadow application. Each step that can
 * start work ends in settle, so the next step sees that work's results.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.nd.hilauncherdev.kitset.util.ThreadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * The start: Android starts CropImageActivity, so this does the host's part under Robolectric.
 * mvn -q test -Dtest=CropImageLauncher -Dimage=PATH -Dtap=rotate,not_scroll,wallpaper_apply
 * opens the image with an SD card mounted, taps the named ids in turn, writes target/screen.png
 * and target/wallpaper.png, and prints the toasts, broadcasts, result code and whether it finished.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageLauncher {

    /**
     * Creates the activity and, unless it finished in onCreate, starts and resumes it, as Android
     * does; one that finished there is destroyed.
     */
    static ActivityController<CropImageActivity> launch(Intent intent) throws InterruptedException {
        // Only create() runs first, so a finish() called in onCreate can be seen before start.
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, intent).create();
        if (controller.get().isFinishing()) {
            // The destroyed controller is still returned; run then skips taps and the screenshot
            // for it, but still prints the outputs.
            return controller.destroy();
        }
        // settle afterwards lets work started during startup finish before any tap.
        controller.start().resume().visible();
        settle();
        return controller;
    }

    static Intent imageIntent(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("image_path", path);
    }

    /**
     * Waits for the background thread and then runs what it posted to the main thread; a task may
     * queue one more behind it (apply queues the cache), hence twice.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            // A new latch is made on each pass because a CountDownLatch cannot be reset.
            CountDownLatch done = new CountDownLatch(1);
            // A marker task is queued behind the work already submitted, and await blocks until
            // that marker has run.
            ThreadUtil.execute(done::countDown);
            done.await();
            // This runs everything posted to the main looper, including callbacks the background
            // work posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void tap(CropImageActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<CropImageActivity> controller = launch(imageIntent(System.getProperty("image")));
        CropImageActivity activity = controller.get();
        // With no property the default is empty, and no taps are made.
        String taps = System.getProperty("tap", "");
        // The ternary is needed because "".split(",") gives [""], which would look up an empty id
        // name.
        for (String name : taps.isEmpty() ? new String[0] : taps.split(",")) {
            // This check is false only when launch destroyed an activity that finished in
            // onCreate.
            if (!activity.isDestroyed()) {
                // A name such as "rotate" is resolved to its id in the app's own package.
                tap(activity, activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName()));
            }
        }
        if (!activity.isDestroyed()) {
            View window = activity.getWindow().getDecorView();
            // The bitmap is sized from the decor view as laid out after the taps.
            Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(screen));
            save(screen, "target/screen.png");
            // The screenshot is taken first, so it shows the last state; then a finishing activity
            // is taken through pause, stop and destroy.
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
            }
        }
        // The bitmap is read from the shadow's FLAG_SYSTEM slot, which is null when nothing was
        // set; it is read even when the activity was destroyed.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        if (wallpaper != null) {
            save(wallpaper, "target/wallpaper.png");
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The toast text is read reflectively from the shadow's "text" field.
            System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            System.out.println("broadcast: " + broadcast.getAction() + " " + broadcast.getExtras());
        }
        // This prints the code the activity passed to setResult, as recorded by its shadow.
        System.out.println("result code: " + shadowOf(activity).getResultCode());
        System.out.println("finished: " + activity.isFinishing());
        System.out.println("wallpaper set: " + (wallpaper != null ? wallpaper.getWidth() + "x" + wallpaper.getHeight() : "none"));
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        // try-with-resources closes the file even if compress fails; for PNG the quality of 100 is
        // ignored.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
