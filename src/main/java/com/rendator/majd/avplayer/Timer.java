/*
 * Plays the songs in the static Songs list one after another, looping, until a countdown of
 * timerDuration milliseconds runs out. Then it releases the player, clears the list and closes.
 * Two CountDownTimers drive the screen: cdt counts the whole timer and shows elapsed time, and
 * sCdt moves the seek bar through the current song. Both are cancelled and rebuilt from the
 * remaining time whenever playback pauses, resumes or seeks. The pause button's click handler is
 * the one path for pausing and resuming, and the audio focus listener clicks it in code.
 */
package com.rendator.majd.avplayer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendator.majd.avplayer.visualizer.Visualization;
import com.rendator.majd.avplayer.visualizer.VisualizerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Timer extends AppCompatActivity {



    /**
     * cdt runs the whole timer and sCdt the current song's seek bar; either is null until first
     * started.
     */
    CountDownTimer cdt, sCdt;
    /**
     * Total timer length in ms. It is set before launch and zeroed when the timer ends.
     */
    static long timerDuration = 0;
    /**
     * Elapsed ms, kept across pauses so a restart counts only the rest: a 30-minute timer paused
     * at 10 minutes restarts with 20 minutes.
     */
    long timePassed = 0;
    private boolean isTimerOn = true;
    /**
     * Play order for the timer, shared with TimerSelectAdapter. It must be filled before launch,
     * since onCreate reads the first song at once, and it is cleared when the timer ends.
     */
    static ArrayList<Music> Songs = new ArrayList<>();

    private VisualizerView visualizerView;
    public static Visualization visual;

    /**
     * Index in Songs of the song currently loaded in player.
     */
    private int current = 0;
    private MediaPlayer player = new MediaPlayer();
    private AudioManager.OnAudioFocusChangeListener AudioFocusListener;
    private AudioManager RingManger;
    /**
     * All four managers refer to the same system audio service; each one is used for one stream's
     * focus request.
     */
    private AudioManager AlarmManger;
    private AudioManager MusicManger;
    private AudioManager NotificationManger;
    private boolean audioFocusLoss = true;
    private InterstitialAd mInterstitialAd;

    Toolbar toolbar;
    TextView songTitle;
    TextView songMaker;
    TextView timeCounter;
    TextView pauseResume;
    Button cancelButton;
    RelativeLayout timerButton;
    TextView songProg;
    TextView songLength;
    SeekBar seekBar;

    private static final int MY_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        // When either audio permission is missing, both are requested one after the other. Setup
        // below goes on without waiting, and a granted answer recreates the activity.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.MODIFY_AUDIO_SETTINGS)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {


        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSION_REQUEST);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    MY_PERMISSION_REQUEST);
        }


        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS},
                    MY_PERMISSION_REQUEST);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS},
                    MY_PERMISSION_REQUEST);
        }
    }


        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        songTitle = findViewById(R.id.songName_timer);
        songMaker = findViewById(R.id.songMaker_timer);
        timeCounter = findViewById(R.id.timer_timer);
        cancelButton = findViewById(R.id.cancel_timer);
        timerButton = findViewById(R.id.timer_relative_button);
        songProg = findViewById(R.id.time_counter_timer);
        songLength = findViewById(R.id.full_length_timer);
        pauseResume = findViewById(R.id.pause_res_text);
        seekBar = findViewById(R.id.seekBar_timer);
        visualizerView = findViewById(R.id.visualizerView_timer);



        // Needs a non-empty Songs list; an empty one throws here.
        songTitle.setText(Songs.get(current).getName());
        songMaker.setText(Songs.get(current).getAuther());

        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTimerOn true means running. Pausing stops both timers, the player and the seek
                // bar, and gives up audio focus unless a short focus loss paused it, so that the
                // regain still arrives. The flag is flipped only after either branch.
                if(isTimerOn) {
                    cancelCountDown();
                    pauseResume.setText(getString(R.string.resume));
                    player.pause();
                    seekBar.setEnabled(false);
                    stopSongCDT();
                    if(audioFocusLoss)
                        StopAudioFocusManagement();
                    if(mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                } else {
                    startCountDownTimer();
                    pauseResume.setText(getString(R.string.pause));
                    player.start();
                    seekBar.setEnabled(true);
                    // The seek bar's countdown resumes from the remaining song time: a 200 s song
                    // at progress 50 gets 150000 ms.
                    startSongCDT(player.getDuration()-(seekBar.getProgress()*1000));
                    StartAudioFocusManagement();
                    audioFocusLoss = true;
                }
                isTimerOn = !isTimerOn;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishManagement();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The bar works in seconds, so i is turned back into ms for the label.
                songProg.setText(Constant.convertDuration(i*1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released, not on every progress change, and the
                // seek-bar ticker goes on from there.
                player.seekTo(seekBar.getProgress()*1000);
                startSongCDT(player.getDuration()-(seekBar.getProgress()*1000));
            }

        });

        // Stored in a static field, and a new one is made on every onCreate.
        visual = new Visualization();

        // The player must be prepared before getDuration() is read for the label and the seek bar
        // max.
        // A song that can't be opened is passed over as at its end; when none can, the timer has
        // ended and the setup stops here.
        if (!PrepareMediaPlayer(Songs.get(current).getData()))
            playNextManagement();
        // True here when playNextManagement found no song it could open and ended the timer; the
        // rest of setup would then use a released player.
        if (isFinishing())
            return;
        songLength.setText(Constant.convertDuration(player.getDuration()));
        seekBar.setMax(player.getDuration()/1000);
        player.start();
        startVisualize();

        startCountDownTimer();
        // The managers and the listener must exist before StartAudioFocusManagement runs. Until
        // then, StopAudioFocusManagement relies on its try block.
        AudioFocusMangersInit();
        AudioFocusListenerInit();
        StartAudioFocusManagement();
        startSongCDT(player.getDuration());
        // The ad reloads after each close or failed load, so one may be ready for the next pause;
        // only the pause branch shows it, and only when loaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constant.adUnit2);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }



    private void startCountDownTimer(){
        cancelCountDown();
        // Counts only the time still left, ticking each second; when it runs out, finishManagement
        // ends everything.
        cdt = new CountDownTimer(timerDuration-timePassed,1000) {
            @Override
            public void onTick(long l) {
                // Elapsed time is the whole timer less what is left, so the tick at each (re)start
                // adds nothing; timeCounter shows elapsed time, not remaining.
                timePassed = timerDuration - l;
                timeCounter.setText(formatDuration(timePassed));
            }

            @Override
            public void onFinish() {
                finishManagement();
            }
        };
        cdt.start();
    }

    /**
     * Called by the cancel button and at the timer's end. Because Songs and timerDuration are
     * cleared, the next launch must supply a fresh list and length. From onCreate it can run
     * before audio focus is set up; StopAudioFocusManagement's try block absorbs that case.
     */
    private void finishManagement(){
        if (player != null) {
            player.reset();
            player.stop();
            player.release();
        }
        Songs.clear();
        timerDuration = 0;
        stopSongCDT();
        cancelCountDown();
        StopAudioFocusManagement();
        finish();
    }

    private void startSongCDT(final long time){
        stopSongCDT();
        // Sets the seek bar to the song's length less what is left, once a second. onFinish is
        // empty because song change is driven by the player's completion listener.
        sCdt = new CountDownTimer(time,1000) {
            @Override
            public void onTick(long l) {
                // With a 200000 ms song and l = 149000 left, progress is (200000 - 149000) / 1000
                // = 51 seconds.
                seekBar.setProgress((player.getDuration() - (int) l) / 1000);
            }

            @Override
            public void onFinish() {

            }
        };
        sCdt.start();
    }

    private void stopSongCDT(){
        // sCdt is null before the first start; the catch swallows that, so this can be called at
        // any time.
        try {
            sCdt.cancel();
        }catch (Exception e){}
    }

    private void cancelCountDown(){
        // cdt is null before startCountDownTimer first runs; the catch lets pause and finish paths
        // call this regardless.
        try {
            cdt.cancel();
        }catch (Exception e){}
    }

    // Returns false when the song can't be opened or prepared.
    private boolean PrepareMediaPlayer(String path){
        // reset returns the player to its idle state so a new source can be set. prepare is
        // synchronous and blocks until the file is ready, and the completion listener is set again
        // on every prepare.
        player.reset();
        try {
            player.setDataSource(path);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playNextManagement();
                }
            });
        } catch(Exception e){
            return false;
        }
        return true;
    }

    private void startVisualize(){
        try {
            // Failures to attach the visualizer are swallowed so playback goes on; the renderer is
            // added either way.
            visual.initialize(visualizerView,player);
        } catch (Exception e){}

        visual.addCircleBarRenderer();
    }

    private void restartVisualize(){
        // Tears the visualizer down and attaches it again to the same player.
        stopVisualize();
        startVisualize();
    }

    private void playNextManagement(){

            // Wraps after the last song. With 3 songs, index 2 goes back to 0. Songs that can't be
            // opened are passed over, and when none of them can, the timer ends.
            int tries = 0;
            // tries is checked before each advance, so at most Songs.size() songs are tried, the
            // starting one last. With 3 songs from index 0 it tries 1, 2 and 0, then finishes; an
            // empty list finishes at once.
            do {
                if (tries++ == Songs.size()) {
                    finishManagement();
                    return;
                }
                current = (current + 1 < Songs.size()) ? (current + 1) : 0;
            } while (!PrepareMediaPlayer(Songs.get(current).getData()));
            // The labels, the seek bar's range and its countdown are set for the new song before
            // playback starts.
            songTitle.setText(Songs.get(current).getName());
            songMaker.setText(Songs.get(current).getAuther());
            songProg.setText("0:00");
            songLength.setText(Constant.convertDuration(player.getDuration()));
            seekBar.setProgress(0);
            seekBar.setMax(player.getDuration()/1000);
            startSongCDT(player.getDuration());
            player.start();
    }

    private void stopVisualize(){
        visual.clear();
        visual.cleanUp();
    }

    public void AudioFocusListenerInit() {
        AudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

                // audioFocusLoss false marks "paused by transient loss", so the pause keeps focus
                // and GAIN below resumes; any resume or a lasting loss sets it back to true.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (isTimerOn) {
                        audioFocusLoss = false;
                        timerButton.performClick();
                    }

                }

                // Permanent loss pauses and sets audioFocusLoss, so a later GAIN does not resume.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (isTimerOn) {
                        timerButton.performClick();
                    }
                    audioFocusLoss = true;
                }


                if (focusChange == AudioManager.AUDIOFOCUS_GAIN ) {
                    // Resumes only when a transient loss paused the timer and nothing resumed it since.
                    if(!audioFocusLoss){
                        timerButton.performClick();
                    }
                }
            }
        };

    }

    public void AudioFocusMangersInit() {
        RingManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AlarmManger = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        MusicManger =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        NotificationManger =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public void StartAudioFocusManagement() {
        // Focus is requested on four streams with the same listener, so a change on any of them
        // reaches onAudioFocusChange; the request results are not checked.
        RingManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_RING,
                AudioManager.AUDIOFOCUS_GAIN);
        AlarmManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_ALARM,
                AudioManager.AUDIOFOCUS_GAIN);
        MusicManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        NotificationManger.requestAudioFocus(AudioFocusListener, AudioManager.STREAM_NOTIFICATION,
                AudioManager.AUDIOFOCUS_GAIN);

    }

    public void StopAudioFocusManagement() {
        // The try covers calls made before AudioFocusMangersInit, while the managers are still
        // null.
        try {
            RingManger.abandonAudioFocus(AudioFocusListener);
            AlarmManger.abandonAudioFocus(AudioFocusListener);
            MusicManger.abandonAudioFocus(AudioFocusListener);
            NotificationManger.abandonAudioFocus(AudioFocusListener);
        }catch(Exception e){}
    }


    /**
     * Back presses are ignored, so the screen closes only through the cancel button or the timer's
     * end.
     */
    @Override
    public void onBackPressed() {

    }

    // Formats milliseconds as "0H:MM:SS", or "00:MM:SS" when under an hour
    public static String formatDuration(long time){
        String min;
        String sec;
        String hours;
        String output = null;
        try {
            // Example: 3725000 ms gives 1 hour, 2 minutes and 5 seconds, so "01:02:05".
            long hours_i = time / (1000*60*60);
            long remaning_minutes = (time - (hours_i*1000*60*60)) / (1000*60);
            // Values under 10 get a leading zero, and 0 is written as "00"; seconds follow the
            // same rule.
            min = (remaning_minutes == 0) ? "00" : (remaning_minutes < 10) ? ("0" + remaning_minutes) : ("" + remaning_minutes);
            long remaining_seconds = (time - (hours_i*1000*60*60) - (remaning_minutes*1000*60)) / 1000;
            sec = (remaining_seconds == 0) ? "00" : (remaining_seconds < 10) ? ("0" + remaining_seconds) : ("" + remaining_seconds);
            output = (hours_i > 0) ? ("0" + hours_i + ":" + min + ":" + sec) : ("00:" + min + ":" + sec);
        } catch(Exception e){}
        return output;
    }


    @Override
    protected void onDestroy() {
        // A rotation or recreate() destroys this screen while it plays, so its player, countdowns
        // and audio focus go with it.
        stopSongCDT();
        cancelCountDown();
        StopAudioFocusManagement();
        player.release();
        visual.cleanUp();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST: {


                // Both permissions use the same request code, so each granted answer recreates the
                // activity and reruns onCreate; a denial leaves the screen as it is.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();

                }
                return;
            }
        }
    }

}
