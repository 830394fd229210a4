/*
 * Builds NetErrorAndSettingView from the application context and an empty attribute set. The test
 * checks that the view holds a labelled TextView and a labelled button, and that clicking the
 * button starts the wireless settings screen in a new task.
 */
package com.nd.hilauncherdev.myphone.mytheme.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetErrorAndSettingViewTest {
    @Test
    public void buttonOpensNetworkSettings() {
        Application application = RuntimeEnvironment.getApplication();
        NetErrorAndSettingView view = new NetErrorAndSettingView(application, Robolectric.buildAttributeSet().build());
        assertEquals(2, view.getChildCount());
        assertTrue(((TextView) view.getChildAt(0)).getText().length() > 0);
        assertTrue(view.errorButton.getText().length() > 0);
        view.errorButton.performClick();
        // This pops the intent the shadow application recorded; if nothing was started it is null
        // and the next line fails.
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started.getAction());
        // NEW_TASK is required because the view was built on the application context, not an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
