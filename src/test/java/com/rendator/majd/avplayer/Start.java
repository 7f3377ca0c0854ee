/*
 * Runs the launcher activity in Robolectric and prints its visible texts without asserting
 * anything. The activity class is taken from the package manager's launch intent, so it follows
 * whatever the manifest marks as the launcher.
 */
package com.rendator.majd.avplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import device.DeviceMedia;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the device would: scans -Dmedia=DIR, opens the launcher activity and prints
 * the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        // Without the property, nothing is scanned.
        if (media != null)
            DeviceMedia.scan(new File(media));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs work posted to the main looper during setup so the printed screen is settled.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first in child order. An invisible view hides its whole subtree, and
     * empty texts are skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
