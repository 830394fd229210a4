/*
 * May run on any thread, since it only posts to the activity's mainHandler; there it rebuilds the
 * frame by running a RefreshTask inline, then calls resetRotating.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

/**
 * Rebuilds the crop frame for the current image, mode and rotation, then lets apply and rotate
 * run again. The view work is handed to the main thread.
 */
class InitTask implements Runnable {
    private final CropImageActivity activity;

    InitTask(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // run is called directly, not posted, so the new frame exists before rotating is
                // reset.
                new RefreshTask(activity).run();
                CropImageActivity.resetRotating(activity);
            }
        });
    }
}
