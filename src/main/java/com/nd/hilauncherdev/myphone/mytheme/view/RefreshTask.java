/*
 * Changes views, so it must run on the main thread, as InitTask arranges; removing a null or
 * absent overlay leaves the list as it is.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

/**
 * Brings the crop frame back for the current mode and display matrix: the old frame goes, a new
 * one is made and becomes the frame that apply cuts. Runs on the main thread.
 */
class RefreshTask implements Runnable {
    private final CropImageActivity activity;

    RefreshTask(CropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cropImageView.removeCropFrame(activity.cropOverlay);
        CropImageActivity.initCropFrame(activity);
        // Read after initCropFrame, so cropHighlight takes whichever frame that call left in
        // cropOverlay.
        activity.cropHighlight = activity.cropOverlay;
        activity.cropImageView.invalidate();
    }
}
