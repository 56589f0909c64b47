package waveform;

/**
 * Where DwWaveformSeekBar's bars stand: on the top, around the middle or on the bottom of the
 * view. The wave_gravity attribute holds the ordinal.
 */
public enum WaveGravity {
    TOP, CENTER, BOTTOM
}
