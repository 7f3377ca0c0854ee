/*
 * Drives SettingsActivity's preference list row by row and checks that each switch or slider
 * updates both the stored preference and the matching static field in Constant. open() must run
 * first: it starts the activity and forces the fragment transaction, so position(), click(),
 * checked() and slide() can find rows by key. slide() calls the seek bar listener directly with
 * fromUser true, as a drag would. Speed sliders map progress p to 0.7 + 0.1 × p, so 0 is 0.7x, 3
 * is the 1.0x default and 8 is 1.5x.
 */
package com.rendator.majd.avplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTest {

    private SettingsActivity.MainSettingFragment fragment;

    private void open() {
        SettingsActivity a = start(SettingsActivity.class);
        // Runs any pending fragment transaction so the lookup below finds the fragment.
        a.getFragmentManager().executePendingTransactions();
        fragment = (SettingsActivity.MainSettingFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Compares each adapter item by identity with the fragment's Preference for key and returns
     * that row's index.
     */
    private int position(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; ; i++)
            if (list.getItemAtPosition(i) == preference)
                return i;
    }

    private void click(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The row click goes through the fragment's own handling, which flips a switch or runs the
        // preference's click action.
        list.performItemClick(null, position(key), 0);
    }

    private boolean checked(String key) {
        return ((SwitchPreference) fragment.findPreference(key)).isChecked();
    }

    // Moves the slider of `key` as a user would, and returns its row
    private View slide(String key, int progress) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Builds a fresh row from the adapter instead of reading a visible child, so rows off
        // screen work too.
        View row = list.getAdapter().getView(position(key), null, list);
        SeekBar bar = row.findViewById(R.id.seekbar_pref_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        return row;
    }

    @Test
    public void switchesFlipTheirFlagsAndAutoNextAndAutoRepeatExcludeEachOther() {
        open();
        for (String key : new String[]{"play_in_background", "edge_lighting", "smart_screen_shot",
                "video_in_background", "video_auto_play", "video_auto_repeat"})
            click(key);
        assertTrue(Constant.musicInBackground && checked("play_in_background"));
        assertFalse(Constant.edgeLighting || checked("edge_lighting"));
        assertFalse(Constant.smartVideoScreenShoot || checked("smart_screen_shot"));
        assertTrue(Constant.videoInBackground && checked("video_in_background"));
        assertTrue(Constant.isVideoAutoRepeat && checked("video_auto_repeat"));
        assertFalse(Constant.autoVideoPlayNext || checked("video_auto_play"));

        // Turning auto-play on in turn switches auto-repeat off.
        click("video_auto_play");
        assertTrue(Constant.autoVideoPlayNext && checked("video_auto_play"));
        assertFalse(Constant.isVideoAutoRepeat || checked("video_auto_repeat"));
    }

    @Test
    public void audioSpeedSliderSetsTheSpeedAndBouncesOnlyAPlayingSongWhenItChanges() throws Exception {
        media("song.wav", 60000, 1);
        scan();
        open();
        Constant.mp.play(folder.getRoot() + "/song.wav");
        ShadowMediaPlayer player = shadowOf(Constant.mp);

        // Moving to 3, the default, leaves the playing song started.
        slide("audio_playSpeed", 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // 8 gives 0.7 + 0.8 = 1.5x. The change pauses the playing song and restarts it after a
        // short idle.
        assertEquals("1.5x", text(slide("audio_playSpeed", 8), R.id.seekbar_pref_value));
        assertEquals(1.5, Constant.playSpeed, 1e-9);
        assertEquals(8, prefs().getInt("audio_playSpeed", 0));
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        idle(10);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        Constant.mp.pause();
        // Both the player and isAudioPlay are cleared, so the slider sees no song playing and does
        // not restart one.
        Constant.isAudioPlay = false;
        slide("audio_playSpeed", 0);
        assertEquals(0.7, Constant.playSpeed, 1e-9);
        idle(10);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }

    @Test
    public void videoSpeedSliderSetsTheVideoSpeed() {
        open();
        // 10 gives 0.7 + 1.0 = 1.7.
        slide("video_playSpeed", 10);
        assertEquals(1.7, Constant.vPlaySpeed, 1e-9);
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        open();
        click("about_pref");
        assertEquals("AV Player\nVersion 1.0", text(follow(AppInfo.class).getWindow().getDecorView(), R.id.app_info_textView));
    }

    @Test
    public void getFullAppOpensTheStoreElseTheWebPage() {
        open();
        click("get_full_app");
        // Robolectric records started intents without checking for a handler by default, so the
        // first click takes the market link.
        assertEquals("market", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());

        // Now only intents with a registered ResolveInfo can start, so the market link has no
        // handler and the click falls back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.fullplayer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        click("get_full_app");
        assertEquals("https", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void resetAsksThenOkRestoresTheDefaultsAndCancelKeepsAll() {
        open();
        click("play_in_background");
        click("smart_screen_shot");
        // 9 gives 1.6x, the value that Cancel must keep.
        slide("audio_playSpeed", 9);

        click("reset_settings");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Restore the default settings?", text(dialog.getWindow().getDecorView(), R.id.delete_clear_textView));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(Constant.musicInBackground && checked("play_in_background"));
        assertEquals(1.6, Constant.playSpeed, 1e-9);

        click("reset_settings");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(Constant.musicInBackground || checked("play_in_background"));
        // smart_screen_shot was switched off above, so the reset turning it back on shows that its
        // default is on.
        assertTrue(Constant.smartVideoScreenShoot && checked("smart_screen_shot"));
        assertEquals(1, Constant.playSpeed, 1e-9);
        // The slider is stored back at 3, the 1.0x default.
        assertEquals(3, prefs().getInt("audio_playSpeed", 0));
    }

    @Test
    public void storedSettingsAreReadBackAtStartSoSwitchAndFlagAgree() {
        prefs().edit().putBoolean("play_in_background", true).putBoolean("edge_lighting", false)
                .putBoolean("video_auto_play", true).putInt("audio_playSpeed", 8).putInt("video_playSpeed", 0).apply();
        start(VideoActivity.class);
        assertTrue(Constant.musicInBackground);
        assertFalse(Constant.edgeLighting);
        assertTrue(Constant.autoVideoPlayNext);
        assertEquals(1.5, Constant.playSpeed, 1e-9);
        assertEquals(0.7, Constant.vPlaySpeed, 1e-9);

        // The settings screen must show the stored switch states, matching the flags.
        open();
        assertTrue(checked("play_in_background"));
        assertFalse(checked("edge_lighting"));
    }
}
