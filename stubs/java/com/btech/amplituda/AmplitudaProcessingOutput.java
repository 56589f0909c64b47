package com.btech.amplituda;

import app.media.MediaProcessingException;

/**
 * Part of the Amplituda stand-in (see Amplituda): the outcome of processAudio, handed to one of the
 * two listeners of get.
 */
public class AmplitudaProcessingOutput<T> {
    private final AmplitudaResult<T> result;
    private final MediaProcessingException error;

    AmplitudaProcessingOutput(AmplitudaResult<T> result, MediaProcessingException error) {
        this.result = result;
        this.error = error;
    }

    public void get(AmplitudaSuccessListener<T> successListener, AmplitudaErrorListener errorListener) {
        if (error != null) {
            if (errorListener != null) {
                errorListener.onError(error);
            }
        } else if (successListener != null) {
            successListener.onSuccess(result);
        }
    }

    public interface AmplitudaSuccessListener<T> {
        void onSuccess(AmplitudaResult<T> result);
    }

    public interface AmplitudaErrorListener {
        void onError(MediaProcessingException exception);
    }
}
