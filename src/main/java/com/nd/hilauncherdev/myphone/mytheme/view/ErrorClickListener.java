/*
 * Handles a click for a NetErrorAndSettingView: it takes the context from that view, not from the
 * clicked one, and opens the wireless settings screen.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system's network settings from the guide view's button.
 */
public class ErrorClickListener implements View.OnClickListener {
    private final NetErrorAndSettingView view;

    public ErrorClickListener(NetErrorAndSettingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Context context = view.getContext();
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // An activity started from a context that is not an activity needs a new task, so the flag
        // is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
