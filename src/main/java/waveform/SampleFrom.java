package waveform;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks DwWaveformSeekBar's setters that take the wave's samples from an audio source.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SampleFrom {
}
