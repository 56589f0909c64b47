package listener;

import androidx.annotation.NonNull;

import com.dallavan.vmaker21.custom.view.waveformrangeseekbar.DwWaveformSeekBar;

/**
 * Listener of DwWaveformSeekBar. Progress values of the bar callbacks are fractions of the bar's
 * width, except onProgressUpdated, which gets the bar's progress property; the range callbacks get
 * mStart and mEnd, fractions from 0 to 1. onRangeChanged comes on every move of a handle,
 * onRangeFinished when the handle is let go.
 */
public interface WaveformProgressListener {
    void onProgressUpdated(@NonNull DwWaveformSeekBar seekBar, float progress, boolean fromUser);

    void onDragStart(@NonNull DwWaveformSeekBar seekBar, float progress, boolean fromUser);

    void onDragEnd(@NonNull DwWaveformSeekBar seekBar, float progress, boolean fromUser);

    void onRangeChanged(float start, float end);

    void onRangeFinished(float start, float end);
}
