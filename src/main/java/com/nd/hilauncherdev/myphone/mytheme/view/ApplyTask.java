/*
 * applyCrop does the cutting on whatever thread runs this task, and only setting the result and
 * finishing go back through the activity's mainHandler, where activity calls belong.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import android.app.Activity;

/**
 * Cuts and sets the wallpaper in the background, then finishes the activity on the main thread,
 * with RESULT_OK for a caller that asked for a result.
 */
class ApplyTask implements Runnable {
    private final CropImageActivity activity;

    ApplyTask(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CropImageActivity.applyCrop(activity);
        // Posting after applyCrop returns means finish always comes after the wallpaper has been
        // set.
        activity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // setResultFlag is read on the main thread when finishing.
                if (activity.setResultFlag) {
                    activity.setResult(Activity.RESULT_OK);
                }
                activity.finish();
            }
        });
    }
}
