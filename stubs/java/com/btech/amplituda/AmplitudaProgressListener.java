package com.btech.amplituda;

/**
 * Part of the Amplituda stand-in (see Amplituda): progress of processAudio. cbSetcancelable tells
 * whether cancelFileJNI can stop the work now; cbWarningCorruptedFile, that the file was damaged
 * after some audio and the result holds what came before the damage.
 */
public abstract class AmplitudaProgressListener {
    public void cbSetcancelable(boolean cancelable) {
    }

    public void cbWarningCorruptedFile() {
    }

    public abstract void onProgress(ProgressOperation operation, int progress);
}
