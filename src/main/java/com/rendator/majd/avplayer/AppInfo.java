/*
 * Shows the app name and, below it, the installed version name, which is read from the package
 * manager when the screen is created.
 */
package com.rendator.majd.avplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The About screen: the app's name and version.
 */
public class AppInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);

        // Stays empty if the lookup throws, so the screen still shows the name with a blank
        // version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }
        ((TextView) findViewById(R.id.app_info_textView)).setText(
                getString(R.string.app_name) + "\n" + getString(R.string.version, version));
    }
}
