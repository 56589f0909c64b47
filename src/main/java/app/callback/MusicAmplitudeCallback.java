package app.callback;

import com.dallavan.vmaker21.model.MusicModel;
import com.btech.amplituda.c_2;

public interface MusicAmplitudeCallback {
    /**
     * Pairs a music item with its c_2 amplitude result.
     */
    void onMusicAmplitudeReady(MusicModel music, c_2<String> amplitudeResult);
}
