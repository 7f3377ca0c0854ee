/*
 * A settings preference that shows a slider and the speed it stands for, and stores the slider's
 * progress as an int under the preference key. The stored value is loaded in onSetInitialValue and
 * pushed into the slider each time the row is bound. It is written back as the user drags, and
 * then the optional listener is told. setMax and setMinValue change only the slider range and the
 * shown text, not the stored value.
 */
package com.rendator.majd.avplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A slider whose progress is stored under its key and shown as a speed, minValue + progress / 10.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    public interface OnProgressChangeListener {
        void onProgressChange(int value);
    }

    /**
     * With the defaults, progress 3 and minValue 0, the text reads "0.3x"; a minValue of 0.7 makes
     * it "1.0x".
     */
    private int max = 10;
    private double minValue = 0;
    private int progress = 3;
    private TextView valueText;
    private OnProgressChangeListener listener;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.seekbar_preference);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        persistInt(progress);
        // Rebinding the row moves the slider and the text to the new value.
        notifyChanged();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Returns the XML default value, or the current progress when the attribute holds no int.
        return a.getInt(index, progress);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, a missing persisted value falls back to the current progress; otherwise
        // the XML default is used.
        progress = restorePersistedValue ? getPersistedInt(progress) : (Integer) defaultValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar bar = view.findViewById(R.id.seekbar_pref_bar);
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(this);
        valueText = view.findViewById(R.id.seekbar_pref_value);
        valueText.setText(speedText());
    }

    private String speedText() {
        return String.format(Locale.US, "%.1fx", minValue + progress / 10D);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Changes not made by the user are ignored, so only a drag persists a value and notifies
        // the listener.
        if (!fromUser)
            return;
        progress = value;
        persistInt(value);
        // valueText is assigned in onBindView, which runs before the bar can report any change.
        valueText.setText(speedText());
        if (listener != null)
            listener.onProgressChange(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
