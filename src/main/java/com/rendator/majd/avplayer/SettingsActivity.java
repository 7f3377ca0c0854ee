/*
 * Shows the app's settings screen and copies each switch and speed slider into static fields of
 * Constant. The activity only hosts MainSettingFragment. The fragment loads the preferences from
 * XML, finds each one by key and gives it a listener that flips or sets the matching Constant
 * field. The listeners keep the two auto-play switches from both being on. A confirmation dialog
 * puts every switch, slider and field back to fixed defaults, and two other entries open the about
 * screen or a store page.
 */
package com.rendator.majd.avplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform fragment manager is used because PreferenceFragment is a platform fragment,
        // not a support one; the fragment fills the root content view.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MainSettingFragment()).commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds the preference tree and wires each entry. The switches and sliders are kept in fields
     * so the reset dialog can change them after onCreate has returned.
     */
    public static class MainSettingFragment extends PreferenceFragment {



        private SwitchPreference musicInBackground;
        private SwitchPreference edgeLight;
        private SwitchPreference videoAutoNext;
        private SwitchPreference videoAutoRepeat;
        private SwitchPreference scroll;
        private SwitchPreference smartCapture;
        private SwitchPreference videoInBackground;
        private SeekBarPreference seekBarPreference;
        private SeekBarPreference vSeekBarPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Every findPreference call below needs its key to exist in this resource; a missing
            // key yields null and the call right after it throws.
            addPreferencesFromResource(R.xml.pref_settings);

            Preference about = findPreference("about_pref");
            about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity().getApplicationContext(),AppInfo.class);
                    startActivity(intent);
                    return false;
                }
            });

            musicInBackground = (SwitchPreference) findPreference("play_in_background");
            // The flag is toggled, not copied from the switch, so it follows the switch only while
            // both held the same value before the click; the same holds for the other switch
            // listeners.
            musicInBackground.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Constant.musicInBackground = !Constant.musicInBackground;
                    return false;
                }
            });

            edgeLight = (SwitchPreference) findPreference("edge_lighting");
            edgeLight.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Constant.edgeLighting = !Constant.edgeLighting;
                    return false;
                }
            });

            videoAutoRepeat = (SwitchPreference) findPreference("video_auto_repeat");

            videoAutoNext = (SwitchPreference) findPreference("video_auto_play");
            videoAutoNext.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Changing auto-next also turns auto-repeat off if it was on. Its flag is
                    // cleared by hand, because setChecked does not run the other switch's click
                    // listener.
                    if(videoAutoRepeat.isChecked()){
                        videoAutoRepeat.setChecked(false);
                        Constant.isVideoAutoRepeat = false;
                    }
                    Constant.autoVideoPlayNext = !Constant.autoVideoPlayNext;
                    return false;
                }
            });

            videoAutoRepeat.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Mirror of the auto-next listener: changing auto-repeat switches auto-next
                    // off and clears its flag.
                    if(videoAutoNext.isChecked()){
                        videoAutoNext.setChecked(false);
                        Constant.autoVideoPlayNext = false;
                    }
                    Constant.isVideoAutoRepeat = !Constant.isVideoAutoRepeat;
                    return false;
                }
            });

            smartCapture = (SwitchPreference) findPreference("smart_screen_shot");
            smartCapture.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Constant.smartVideoScreenShoot = !Constant.smartVideoScreenShoot;
                    return false;
                }
            });

            videoInBackground = (SwitchPreference) findPreference("video_in_background");
            videoInBackground.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Constant.videoInBackground = !Constant.videoInBackground;
                    return false;
                }
            });

             seekBarPreference = (SeekBarPreference) findPreference("audio_playSpeed");
            // The slider's integer value maps to a speed as (value + 7) / 10. With max 10 and 0.7
            // as the shown minimum, 0 gives 0.7, 3 gives 1.0 and 10 gives 1.7.
            seekBarPreference.setMax(10);
            seekBarPreference.setMinValue(0.7);
            seekBarPreference.setOnProgressChangeListener(new SeekBarPreference.OnProgressChangeListener() {
                @Override
                public void onProgressChange(int value) {
                    // The speed is updated only on API 23 and up; on older versions moving the
                    // slider leaves Constant.playSpeed unchanged.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        double oldSpeed = Constant.playSpeed;
                        Constant.playSpeed = (value + 7) / 10D;
                        // Runs only when audio is playing and the speed actually changed. Landing
                        // on the same value skips it; otherwise Constant.mp is paused and resumed
                        // 10 ms later through a Handler on the thread running this listener.
                        if(Constant.isAudioPlay && oldSpeed != Constant.playSpeed){
                            Constant.mp.pause();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run(){
                                    Constant.mp.resume();
                                }
                            }, 10);
                        }
                    }
                }
            });

            vSeekBarPreference = (SeekBarPreference) findPreference("video_playSpeed");
            vSeekBarPreference.setMax(10);
            vSeekBarPreference.setMinValue(0.7);
            vSeekBarPreference.setOnProgressChangeListener(new SeekBarPreference.OnProgressChangeListener() {
                @Override
                public void onProgressChange(int value) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Same mapping as the audio slider, but only the field is written; nothing
                        // playing is paused or resumed.
                        Constant.vPlaySpeed = (value + 7) / 10D;
                    }
                }
            });

            Preference fullApp = findPreference("get_full_app");
            fullApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String webLink = "https://play.google.com/store/apps/details?id=com.example.fullplayer";
                    String marketLink = "market://details?id=com.example.fullplayer";

                    // The market: link is tried first. Any exception, such as no app being able to
                    // handle that scheme, falls back to opening the web page.
                    try {
                        getActivity().getBaseContext().startActivity (
                                new Intent(Intent.ACTION_VIEW ,
                                        Uri.parse( marketLink )));
                    }
                    catch ( Exception e) {
                        getActivity().getBaseContext().startActivity (
                                new Intent(Intent.ACTION_VIEW ,
                                        Uri.parse( webLink )));
                    }
                    return false;
                }
            });

            Preference reset = findPreference("reset_settings");
            reset.setOnPreferenceClickListener(new  Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The dialog does the actual reset; this click only opens it.
                    resetSettingsPopupWindow(getContext());
                    return false;
                }

            });
        }


        /**
         * Asks before resetting. Defaults are background music off, edge lighting on, both speeds
         * 1.0, auto-next and auto-repeat off, video in background off and smart capture on. Cancel
         * only closes the dialog.
         */
        private void resetSettingsPopupWindow(Context context){
            // Inflated with a null parent because the dialog supplies the container; only the text
            // of its text view is changed here.
            View promptsView = LayoutInflater.from(context).inflate(R.layout.delete_clear_window, null);
            TextView t = promptsView.findViewById(R.id.delete_clear_textView);
            t.setText(context.getString(R.string.restoreSettingsDefaults));
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // Each switch is set and its Constant field written by hand, since setChecked
                    // does not fire the click listeners that normally keep them in step.
                    musicInBackground.setChecked(false);
                    Constant.musicInBackground = false;
                    edgeLight.setChecked(true);
                    Constant.edgeLighting = true;
                    // Progress 3 is (3 + 7) / 10 = 1.0, the same speed written to
                    // Constant.playSpeed on the next line.
                    seekBarPreference.setProgress(3);
                    Constant.playSpeed = 1;
                    videoAutoNext.setChecked(false);
                    Constant.autoVideoPlayNext = false;
                    videoAutoRepeat.setChecked(false);
                    Constant.isVideoAutoRepeat = false;
                    videoInBackground.setChecked(false);
                    Constant.videoInBackground = false;
                    smartCapture.setChecked(true);
                    Constant.smartVideoScreenShoot = true;
                    vSeekBarPreference.setProgress(3);
                    Constant.vPlaySpeed = 1;
                    dialogInterface.cancel();
                    Toast.makeText(context, getString(R.string.resetCompleted), Toast.LENGTH_SHORT).show();
                }
            });
            alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

        }
    }
}
