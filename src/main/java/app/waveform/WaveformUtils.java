package app.waveform;

import java.util.List;

/**
 * Turns the amplitudes decoded from an audio file into the samples the waveform seek bar draws.
 */
public class WaveformUtils {
    public static int[] toSampleArray(List<Integer> amplitudes) {
        int[] samples = new int[amplitudes.size()];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = amplitudes.get(i);
        }
        return samples;
    }
}
