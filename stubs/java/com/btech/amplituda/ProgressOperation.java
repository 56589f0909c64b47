package com.btech.amplituda;

/**
 * Part of the Amplituda stand-in (see Amplituda): what processAudio is doing when it reports
 * progress.
 */
public enum ProgressOperation {
    PROCESSING, DECODING, DOWNLOADING
}
