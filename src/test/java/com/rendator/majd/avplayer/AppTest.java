/*
 * Base for tests that run the app's screens under Robolectric, with media files written to a
 * temporary folder. Before each test it resets the static state in Constant, VideoActivity and
 * Timer. Its helpers write WAV or MP4 files of a chosen length and scan the folder as device
 * media. They also start a screen, follow an intent the app started, advance the main looper, and
 * read view text and the video list.
 */
package com.rendator.majd.avplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.DeviceMedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fresh app on a device whose media is a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The app's static state as a new process has it
    @Before
    public void newProcess() {
        // Static fields keep their values between tests in one JVM, so each one is set back to its
        // starting value here.
        Constant.isFirstVideoLaunch = true;
        Constant.videoArray.clear();
        Constant.musicArray.clear();
        Constant.videoExpandObject = null;
        Constant.videoSortBy = Constant.NAME_ACCREASING;
        Constant.videoGridView = false;
        Constant.isAudio = false;
        Constant.isAudioPlay = false;
        Constant.isVideoPlayAll = false;
        // A new player, so no song state carries over from an earlier test.
        Constant.mp = new MusicPlayer();
        // The settings fields are filled from the default shared preferences.
        Constant.loadSettings(prefs());
        VideoActivity.resumeVideoPosition = 0;
        Timer.Songs.clear();
        Timer.timerDuration = 0;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // A WAV (1000 bytes a second) or an MP4 header of ms milliseconds, added `date` seconds after 1970
    File media(String name, int ms, long date) throws Exception {
        File file = folder.newFile(name);
        ByteBuffer b;
        if (name.endsWith(".wav")) {
            // A 44-byte header plus ms data bytes; at 1000 bytes a second, 2500 ms gives a
            // 2544-byte file lasting 2.5 s.
            b = ByteBuffer.allocate(44 + ms).order(ByteOrder.LITTLE_ENDIAN);
            // The RIFF size is the file size minus 8. The fmt chunk is PCM, mono, 1000 Hz, byte
            // rate 1000, block align 1 and 8 bits, and the data chunk holds ms bytes.
            b.put("RIFF".getBytes()).putInt(36 + ms).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(ms);
        } else {
            // A 36-byte moov box holding a 28-byte mvhd: version and flags, creation time and
            // modification time are all 0, and the time scale is 1000, so the duration field is in
            // milliseconds.
            b = ByteBuffer.allocate(36);
            b.putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                    .putInt(1000).putInt(ms);
        }
        Files.write(file.toPath(), b.array());
        // The last-modified time is in milliseconds, so the seconds are multiplied by 1000.
        file.setLastModified(date * 1000);
        return file;
    }

    void scan() throws Exception {
        DeviceMedia.scan(folder.getRoot());
    }

    static <T extends Activity> T start(Class<T> screen) {
        // setup runs create, start and resume; idling then runs the work posted to the main
        // looper.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle(0);
        return activity;
    }

    static Intent nextStarted(Class<?> screen) {
        // Takes the next started intent off the queue and checks that it targets screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Opens the screen that the app has just started
    static <T extends Activity> T follow(Class<T> screen) {
        // The screen is built with that intent, so it gets the extras the app sent.
        T activity = Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
        idle(0);
        return activity;
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks due by then; 0 runs
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> videoNames() {
        List<String> names = new ArrayList<>();
        for (Video video : Constant.videoArray)
            names.add(video.getName());
        return names;
    }
}
