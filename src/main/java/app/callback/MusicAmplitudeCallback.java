package app.callback;

import com.dallavan.vmaker21.model.MusicModel;
import com.btech.amplituda.AmplitudaResult;

public interface MusicAmplitudeCallback {
    /**
     * Pairs a music item with its Amplituda amplitude result.
     */
    void onMusicAmplitudeReady(MusicModel music, AmplitudaResult<String> amplitudeResult);
}
