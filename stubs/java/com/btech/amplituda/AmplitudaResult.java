package com.btech.amplituda;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Amplituda stand-in (see Amplituda): the amplitudes of one audio input and its length.
 */
public class AmplitudaResult<T> {
    public enum DurationUnit { SECONDS, MILLIS }

    private final T source;
    private final List<Integer> amplitudes;
    private final long durationMillis;

    AmplitudaResult(T source, List<Integer> amplitudes, long durationMillis) {
        this.source = source;
        this.amplitudes = amplitudes;
        this.durationMillis = durationMillis;
    }

    public T getAudioSource() {
        return source;
    }

    public List<Integer> getAmplitudesAsList() {
        return new ArrayList<>(amplitudes);
    }

    public long getAudioDuration(DurationUnit unit) {
        return unit == DurationUnit.SECONDS ? durationMillis / 1000 : durationMillis;
    }
}
