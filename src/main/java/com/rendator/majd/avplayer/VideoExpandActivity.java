/*
 * Plays Constant.videoExpandObject full screen with its own MediaPlayer, starting at
 * VideoActivity.resumeVideoPosition, and shows a MediaController on touch. When a video ends, the
 * settings and the play-all flag decide whether it repeats, moves to the next video in
 * Constant.videoArray or closes. Leaving part-way stores the position, and the finished flag keeps
 * a played-out or failed video from storing one. The activity serves as the controller's
 * MediaPlayerControl and passes each call on to the player.
 */
package com.rendator.majd.avplayer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

/**
 * The video player: plays Constant.videoExpandObject from VideoActivity.resumeVideoPosition.
 */
public class VideoExpandActivity extends AppCompatActivity implements MediaController.MediaPlayerControl {

    /**
     * Owned by this screen alone and released in onDestroy.
     */
    private MediaPlayer player = new MediaPlayer();
    private MediaController controller;
    /**
     * Set once the screen closes itself, so that onPause leaves resumeVideoPosition as it is.
     */
    private boolean finished = false;

    // Plays one video from its start
    public static void start(Context context, Video video) {
        Constant.videoExpandObject = video;
        Constant.isVideoPlayAll = false;
        // Set to zero so the player starts at the beginning instead of at a position saved by an
        // earlier video.
        VideoActivity.resumeVideoPosition = 0;
        context.startActivity(new Intent(context, VideoExpandActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_expand);

        SurfaceView surface = findViewById(R.id.video_surface);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player may start before the surface exists; the picture appears once the
                // surface is created.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        controller = new MediaController(this);
        controller.setMediaPlayer(this);
        controller.setAnchorView(surface);

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoActivity.resumeVideoPosition = 0;
                // indexOf returns -1 if the video is no longer in the list, which makes next 0.
                int next = Constant.videoArray.indexOf(Constant.videoExpandObject) + 1;
                // Repeat takes precedence over playing the next video.
                if (Constant.isVideoAutoRepeat)
                    play(0);
                else if ((Constant.isVideoPlayAll || Constant.autoVideoPlayNext) && next < Constant.videoArray.size()) {
                    // The next video plays when play-all or auto-play is on, up to the last one in
                    // the list; for example, finishing the third of three videos closes the
                    // screen.
                    Constant.videoExpandObject = Constant.videoArray.get(next);
                    play(0);
                } else {
                    finished = true;
                    finish();
                }
            }
        });
        play(VideoActivity.resumeVideoPosition);
    }

    private void play(long position) {
        try {
            // reset lets the same player take the next video's file.
            player.reset();
            player.setDataSource(Constant.videoExpandObject.getData());
            player.prepare();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                player.setPlaybackParams(new PlaybackParams().setSpeed((float) Constant.vPlaySpeed));
            // Speed is set before seeking and starting; seekTo takes an int, so the saved long
            // position is narrowed.
            player.seekTo((int) position);
            player.start();
        } catch (Exception ex) {
            // A file that cannot be played closes the screen without saving a position.
            finished = true;
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch shows the controls; returning false leaves the event unconsumed.
        controller.show();
        return false;
    }

    @Override
    protected void onPause() {
        // Leaving part-way keeps the place for the resume bar
        if (!finished) {
            VideoActivity.resumeVideoPosition = player.getCurrentPosition();
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is released here and not in onPause, so a paused video can resume when the
        // screen comes back.
        player.release();
        super.onDestroy();
    }

    @Override
    public void start() { player.start(); }

    @Override
    public void pause() { player.pause(); }

    @Override
    public int getDuration() { return player.getDuration(); }

    @Override
    public int getCurrentPosition() { return player.getCurrentPosition(); }

    @Override
    public void seekTo(int pos) { player.seekTo(pos); }

    @Override
    public boolean isPlaying() { return player.isPlaying(); }

    /**
     * Reports no buffering progress.
     */
    @Override
    public int getBufferPercentage() { return 0; }

    @Override
    public boolean canPause() { return true; }

    @Override
    public boolean canSeekBackward() { return true; }

    @Override
    public boolean canSeekForward() { return true; }

    @Override
    public int getAudioSessionId() { return player.getAudioSessionId(); }
}
