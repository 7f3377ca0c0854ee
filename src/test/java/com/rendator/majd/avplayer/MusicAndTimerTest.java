/*
 * Exercises the song list, the sleep-timer picker and the Timer playback screen through taps, menu
 * clicks and lifecycle calls, then checks the views and the static state they share. songs() seeds
 * two audio files and one video, scans them and opens MusicActivity. picker() taps the timer
 * button on top of that, and timer(...) picks rows and starts the countdown, so each helper
 * reaches one screen further along the same path. Time passes only through idle(ms), so song
 * switches and the countdown are checked at exact elapsed times. Static fields such as
 * Constant.mp, Timer.Songs and Timer.timerDuration carry state between screens, so the assertions
 * read them directly.
 */
package com.rendator.majd.avplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.rendator.majd.avplayer.visualizer.VisualizerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicAndTimerTest extends AppTest {

    /**
     * Seeds three files, but only the two .wav files should appear as songs, which the next test
     * counts. The idle(0) before returning lets work posted during setup run, so callers see a
     * filled list.
     */
    private ActivityController<MusicActivity> songs() throws Exception {
        media("rain.wav", 30000, 1);
        media("dawn.wav", 40000, 2);
        media("clip.mp4", 5000, 3);
        scan();
        ActivityController<MusicActivity> music = Robolectric.buildActivity(MusicActivity.class).setup();
        idle(0);
        return music;
    }

    @Test
    public void audioScreenListsTheSongsAndATapPlaysOne() throws Exception {
        ListView list = songs().get().findViewById(R.id.music_listView);
        assertEquals(2, list.getCount());
        assertEquals("dawn", text(list.getChildAt(0), android.R.id.text1));
        assertEquals("<unknown>", text(list.getChildAt(0), android.R.id.text2));

        // Only the position reaches the listener here; the null view and the zero id are ignored.
        // Row 1 is rain, which the 30000 ms duration check below confirms.
        list.performItemClick(null, 1, 0);
        assertTrue(Constant.isAudioPlay && Constant.mp.isPlaying());
        assertEquals(30000, Constant.mp.getDuration());
    }

    @Test
    public void leavingTheAudioScreenPausesTheSongUnlessMusicPlaysInBackground() throws Exception {
        ActivityController<MusicActivity> music = songs();
        ListView list = music.get().findViewById(R.id.music_listView);
        list.performItemClick(null, 0, 0);
        // musicInBackground starts false here, so stopping the screen must both pause the player
        // and clear isAudioPlay.
        music.pause().stop();
        assertFalse(Constant.isAudioPlay || Constant.mp.isPlaying());

        Constant.musicInBackground = true;
        // With the flag on, the same tap followed by a stop now leaves the song playing and
        // isAudioPlay set.
        music.restart().start().resume();
        list.performItemClick(null, 0, 0);
        music.pause().stop();
        assertTrue(Constant.isAudioPlay && Constant.mp.isPlaying());
    }

    @Test
    public void audioMenuHidesAudioAndVideoGoesBackWhileTheTimerButtonOpensThePicker() throws Exception {
        MusicActivity music = songs().get();
        Toolbar toolbar = music.findViewById(R.id.toolbar_main_music);
        assertFalse(toolbar.getMenu().findItem(R.id.menuAudio).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.menuVideo).isVisible());

        music.findViewById(R.id.sleep_timer_button).performClick();
        nextStarted(TimerSelectActivity.class);
        // Set to true first so the check below proves that the video menu item cleared it.
        Constant.isAudio = true;
        shadowOf(music).clickMenuItem(R.id.menuVideo);
        nextStarted(VideoActivity.class);
        assertFalse(Constant.isAudio);
        assertTrue(music.isFinishing());
    }

    /**
     * Builds a fresh MusicActivity through songs() and returns the TimerSelectActivity that its
     * timer button starts.
     */
    private TimerSelectActivity picker() throws Exception {
        songs().get().findViewById(R.id.sleep_timer_button).performClick();
        return follow(TimerSelectActivity.class);
    }

    // Picks the songs at these rows, in this order, and starts the timer for `minutes`
    private Timer timer(String minutes, int... rows) throws Exception {
        TimerSelectActivity picker = picker();
        ListView list = picker.findViewById(R.id.timer_select_listView);
        // Tap order matters: the picker numbers rows as they are tapped, and that numbering
        // becomes the play order.
        for (int row : rows)
            list.performItemClick(null, row, 0);
        ((EditText) picker.findViewById(R.id.timer_minutes_editText)).setText(minutes);
        // The minutes field is read on this click, so it has to be filled first.
        picker.findViewById(R.id.timer_start_button).performClick();
        return follow(Timer.class);
    }

    @Test
    public void pickerNumbersTheSongsInTapOrderAndStartsTheTimer() throws Exception {
        TimerSelectActivity picker = picker();
        ListView list = picker.findViewById(R.id.timer_select_listView);
        // Tapping row 1 and then row 0 numbers them 1 and 2. Tapping row 1 again below deselects
        // it, shows a single space and moves row 0 up to 1.
        list.performItemClick(null, 1, 0);
        list.performItemClick(null, 0, 0);
        // Lets the adapter redraw the number buttons before they are read.
        idle(0);
        assertEquals("2", text(list.getChildAt(0), R.id.number_button));
        assertEquals("1", text(list.getChildAt(1), R.id.number_button));
        list.performItemClick(null, 1, 0);
        idle(0);
        assertEquals("1", text(list.getChildAt(0), R.id.number_button));
        assertEquals(" ", text(list.getChildAt(1), R.id.number_button));

        ((EditText) picker.findViewById(R.id.timer_minutes_editText)).setText("2");
        picker.findViewById(R.id.timer_start_button).performClick();
        nextStarted(Timer.class);
        assertEquals("dawn", Timer.Songs.get(0).getName());
        assertEquals(1, Timer.Songs.size());
        // Only the selected row 0, dawn, is kept, and 2 minutes become 2 × 60 × 1000 = 120000 ms.
        assertEquals(120000, Timer.timerDuration);
    }

    @Test
    public void pickerNeedsASongAndMinutesAboveZero() throws Exception {
        TimerSelectActivity picker = picker();
        View start = picker.findViewById(R.id.timer_start_button);
        // The checks run in a fixed order: the missing song is reported before the minutes, and an
        // empty field gives the same toast as "0".
        start.performClick();
        assertEquals("Select at least one song", ShadowToast.getTextOfLatestToast());
        ((ListView) picker.findViewById(R.id.timer_select_listView)).performItemClick(null, 0, 0);
        start.performClick();
        assertEquals("Enter minutes above 0", ShadowToast.getTextOfLatestToast());
        ((EditText) picker.findViewById(R.id.timer_minutes_editText)).setText("0");
        start.performClick();
        assertEquals("Enter minutes above 0", ShadowToast.getTextOfLatestToast());
        // None of the three refused clicks may have started Timer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void timerPlaysTheSongsInOrderLoopingAndClosesWhenTheTimeIsUp() throws Exception {
        // Rows 1 then 0 pick rain and then dawn, so rain plays first; its 30000 ms show as 0:30 in
        // m:ss.
        Timer timer = timer("2", 1, 0);
        assertEquals("rain", text(timer.getWindow().getDecorView(), R.id.songName_timer));
        assertEquals("<unknown>", text(timer.getWindow().getDecorView(), R.id.songMaker_timer));
        assertEquals("0:30", text(timer.getWindow().getDecorView(), R.id.full_length_timer));

        idle(30000);
        assertEquals("dawn", text(timer.getWindow().getDecorView(), R.id.songName_timer));
        assertEquals("0:40", text(timer.getWindow().getDecorView(), R.id.full_length_timer));
        // At 30000 + 40000 = 70000 ms both songs have ended and the list wraps to rain. The
        // elapsed text is then 00:01:10, and matching only "00:01:1" allows for the tick not
        // landing exactly.
        idle(40000);
        assertEquals("rain", text(timer.getWindow().getDecorView(), R.id.songName_timer));
        assertTrue(text(timer.getWindow().getDecorView(), R.id.timer_timer).startsWith("00:01:1"));

        // 70000 + 50000 = 120000 ms, the full two minutes, so the timer closes and resets Songs
        // and timerDuration.
        idle(50000);
        assertTrue(timer.isFinishing());
        assertTrue(Timer.Songs.isEmpty());
        assertEquals(0, Timer.timerDuration);
    }

    @Test
    public void pauseHoldsTheCountdownAndTheSongAndResumeGoesOn() throws Exception {
        Timer timer = timer("1", 0);
        View decor = timer.getWindow().getDecorView();
        SeekBar seekBar = timer.findViewById(R.id.seekBar_timer);
        idle(5000);
        String elapsed = text(decor, R.id.timer_timer);
        // Seek bar progress stands for the song position, while timer_timer shows elapsed time.
        int position = seekBar.getProgress();

        timer.findViewById(R.id.timer_relative_button).performClick();
        assertEquals("Resume", text(decor, R.id.pause_res_text));
        // While paused, 5000 ms of idle must leave both the elapsed text and the song position
        // unchanged.
        idle(5000);
        assertEquals(elapsed, text(decor, R.id.timer_timer));
        assertEquals(position, seekBar.getProgress());

        timer.findViewById(R.id.timer_relative_button).performClick();
        assertEquals("Pause", text(decor, R.id.pause_res_text));
        idle(5000);
        assertFalse(elapsed.equals(text(decor, R.id.timer_timer)));
        assertTrue(seekBar.getProgress() > position);
    }

    @Test
    public void cancelClosesTheTimerAndClearsItsSongs() throws Exception {
        Timer timer = timer("5", 0);
        timer.findViewById(R.id.cancel_timer).performClick();
        assertTrue(timer.isFinishing());
        assertTrue(Timer.Songs.isEmpty());
        assertEquals(0, Timer.timerDuration);
    }

    @Test
    public void seekBarSeeksTheSong() throws Exception {
        // rain plays first and lasts 30 s. Progress is in seconds, since 28 shows as 0:28.
        Timer timer = timer("5", 1, 0);
        SeekBar seekBar = timer.findViewById(R.id.seekBar_timer);
        seekBar.setProgress(28);
        assertEquals("0:28", text(timer.getWindow().getDecorView(), R.id.time_counter_timer));
        // setProgress alone does not run the touch-tracking callbacks, so the stop-tracking call
        // that performs the seek is made by hand. Seeking to 28 of 30 s leaves 2000 ms until rain
        // ends and dawn starts.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(2000);
        assertEquals("dawn", text(timer.getWindow().getDecorView(), R.id.songName_timer));
    }

    @Test
    public void visualizerDrawsBarsAsLongAsTheirBandIsLoud() throws Exception {
        Timer timer = timer("5", 0);
        // Timer.visual holds the Visualizer in a private field. Reading it by reflection lets the
        // shadow feed fake capture data.
        Visualizer visualizer = ReflectionHelpers.getField(Timer.visual, "visualizer");
        ShadowVisualizer shadow = Shadow.extract(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // The expected lengths match bar k reading the byte pair fft[2k], fft[2k+1]. Bar 1
                // sees 64, half of 128, so 0.5. Bar 2 sees -128, magnitude 128, so 1. Bar 3 sees
                // only zeros, so 0.
                fft[2] = 64;
                fft[5] = -128;
                return Visualizer.SUCCESS;
            }
        });
        shadow.triggerDataCapture();

        VisualizerView view = timer.findViewById(R.id.visualizerView_timer);
        assertEquals(128, view.bars());
        assertEquals(0.5, view.barLength(1), 1e-6);
        assertEquals(1, view.barLength(2), 1e-6);
        assertEquals(0, view.barLength(3), 1e-6);
    }

    @Test
    public void shortFocusLossPausesUntilRegainedWhileALastingLossPauses() throws Exception {
        Timer timer = timer("5", 0);
        AudioManager audio = (AudioManager) timer.getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the focus request Timer made when it started, so calling it acts
        // like the system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        View decor = timer.getWindow().getDecorView();

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("Resume", text(decor, R.id.pause_res_text));
        // A short loss pauses without giving focus up, so a later gain can resume.
        assertNull(shadowOf(audio).getLastAbandonedAudioFocusListener());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("Pause", text(decor, R.id.pause_res_text));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Pressing the button during a short loss resumes by hand, and the gain that follows must
        // not flip it back to paused.
        timer.findViewById(R.id.timer_relative_button).performClick();
        assertEquals("Pause", text(decor, R.id.pause_res_text));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("Pause", text(decor, R.id.pause_res_text));
        // A lasting loss pauses, and no gain afterwards resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("Resume", text(decor, R.id.pause_res_text));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("Resume", text(decor, R.id.pause_res_text));
    }

    @Test
    public void recreatingTheTimerReleasesTheOldPlayerFocusAndCountdowns() throws Exception {
        Timer timer = timer("5", 0);
        // The player and the decor are taken before recreate, so the checks below look at the old
        // instance.
        MediaPlayer player = ReflectionHelpers.getField(timer, "player");
        View decor = timer.getWindow().getDecorView();
        idle(2000);
        String elapsed = text(decor, R.id.timer_timer);
        timer.recreate();
        idle(3000);
        assertFalse(player.isPlaying());
        // The old instance's countdown text must not move during 3000 ms, which shows its
        // countdown stopped. Its focus listener must also be the last one abandoned.
        assertEquals(elapsed, text(decor, R.id.timer_timer));
        AudioManager audio = (AudioManager) timer.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(ReflectionHelpers.getField(timer, "AudioFocusListener"), shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aSongThatCannotBeOpenedIsPassedOverAndTheTimerEndsWhenNoneCan() throws Exception {
        // The path must match what Timer passes to the player, since ShadowMediaPlayer throws only
        // for that exact data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(folder.getRoot() + "/rain.wav"), new IOException());
        Timer timer = timer("5", 1, 0);
        assertEquals("dawn", text(timer.getWindow().getDecorView(), R.id.songName_timer));
        assertEquals("0:40", text(timer.getWindow().getDecorView(), R.id.full_length_timer));
        // rain still fails, so after dawn's 40000 ms the loop comes back to dawn rather than rain.
        idle(40000);
        assertEquals("dawn", text(timer.getWindow().getDecorView(), R.id.songName_timer));

        ShadowMediaPlayer.addException(DataSource.toDataSource(folder.getRoot() + "/dawn.wav"), new IOException());
        // Once dawn fails too, no song can be opened, and the timer ends instead of looping.
        idle(40000);
        assertTrue(timer.isFinishing());
    }

    @Test
    public void formatDurationGivesHoursMinutesAndSeconds() {
        // Milliseconds become HH:MM:SS: 125000 is 2 min 5 s, and 3725000 is 1 h 2 min 5 s.
        assertEquals("00:00:00", Timer.formatDuration(0));
        assertEquals("00:02:05", Timer.formatDuration(125000));
        assertEquals("01:02:05", Timer.formatDuration(3725000));
    }
}
