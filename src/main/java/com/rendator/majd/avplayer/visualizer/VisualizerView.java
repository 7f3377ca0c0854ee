/*
 * Draws the latest FFT capture as bars radiating from a circle, once circle bars are turned on.
 * updateFft stores a copy and invalidates the view, and onDraw reads it through bars and
 * barLength. With no capture, bars returns 0 and nothing is drawn.
 */
package com.rendator.majd.avplayer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the spectrum as bars around a circle, each as long as its frequency band is loud.
 */
public class VisualizerView extends View {

    private final Paint paint = new Paint();
    private byte[] fft;
    private boolean circleBars = false;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0, 150, 136));
        paint.setStrokeWidth(4);
    }

    public void setCircleBars(boolean circleBars) {
        this.circleBars = circleBars;
        invalidate();
    }

    public void updateFft(byte[] fft) {
        // Copied, so later changes to the caller's array do not alter what is drawn.
        this.fft = fft == null ? null : fft.clone();
        invalidate();
    }

    // Length of band k's bar, 0 to 1: the magnitude of its FFT bin, whose real and imaginary
    // parts are bytes 2k and 2k + 1.
    public float barLength(int k) {
        // Bytes are signed, so each part runs from -128 to 127; parts 64 and 48 give 80 / 128 =
        // 0.625, and any magnitude at or above 128 is capped at 1. Needs a non-null fft and k
        // below bars().
        return (float) Math.min(1, Math.hypot(fft[2 * k], fft[2 * k + 1]) / 128);
    }

    public int bars() {
        // A 256-byte capture gives 128 bands.
        return fft == null ? 0 : fft.length / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!circleBars)
            return;
        // The circle's radius is a quarter of the smaller side, and a full bar doubles it, so bars
        // stay inside the view.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) / 2;
        // Band 0 holds DC and Nyquist only, so bars start at band 1
        for (int k = 1; k < bars(); k++) {
            // Bands are spread evenly over the full circle; with 128 bands, each step is 2π/128.
            double angle = 2 * Math.PI * k / bars();
            float length = radius * (1 + barLength(k));
            canvas.drawLine(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle),
                    cx + length * (float) Math.cos(angle), cy + length * (float) Math.sin(angle), paint);
        }
    }
}
