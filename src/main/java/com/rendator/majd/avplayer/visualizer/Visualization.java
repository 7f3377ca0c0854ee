/*
 * Attaches an audio Visualizer to a player's session and forwards each captured FFT to a
 * VisualizerView, which then redraws. initialize must run before addCircleBarRenderer or clear,
 * because both use the view it stores. cleanUp stops capture and releases the Visualizer.
 */
package com.rendator.majd.avplayer.visualizer;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

/**
 * Captures the spectrum of a player's sound and hands it to a VisualizerView.
 */
public class Visualization {

    // Within every device's capture size range
    private static final int CAPTURE_SIZE = 256;

    private Visualizer visualizer;
    private VisualizerView view;

    public void initialize(VisualizerView view, MediaPlayer player) {
        this.view = view;
        visualizer = new Visualizer(player.getAudioSessionId());
        visualizer.setCaptureSize(CAPTURE_SIZE);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                Visualization.this.view.updateFft(fft);
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
        visualizer.setEnabled(true);
    }

    public void addCircleBarRenderer() {
        view.setCircleBars(true);
    }

    public void clear() {
        // A null FFT leaves the view with no bars.
        view.updateFft(null);
    }

    public void cleanUp() {
        // Calling this again, or before initialize, does nothing, because the reference is cleared
        // after release.
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }
}
