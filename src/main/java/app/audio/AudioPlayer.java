/*
 * Wraps one Android MediaPlayer that plays a local audio file, plus a start and end window in
 * milliseconds that seekToSecond wraps positions into. A file is loaded with prepare, load or
 * loadAudio, all of which prepare asynchronously, so play belongs after the prepared listener
 * fires. The same player is reused, so it must be reset before another file is loaded.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;

public class AudioPlayer{

    public String tag = AudioPlayer.class.getSimpleName();
    /**
     * Created once and never replaced; after release it still refers to the released player, so
     * later calls throw unless the method catches the exception.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public int startPosMs = 0;
    public int endPosMs = 0;
    public long videoDuration = 0;
    public Context context;

    public AudioPlayer(int startPosInMiliSec, int endPosInMiliSec, Context context) {
        this.startPosMs = startPosInMiliSec;
        this.endPosMs = endPosInMiliSec;
        this.context=context;
    }

    public AudioPlayer(Context context) {
        this.context = context;
    }


    public void stopAndReset() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        if (mediaPlayer != null)
            mediaPlayer.reset();
    }


    /**
     * Calls stop unconditionally, unlike stopAndReset; if stop or reset throws, such as in an
     * illegal state, the trace is printed and false is returned.
     */
    public boolean stopAndResetSafely() {
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            return true;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return false;
    }

    public boolean isPlaying() {
        if (mediaPlayer == null)
            return false;
        try {
            // MediaPlayer throws IllegalStateException here when released or uninitialized; that
            // case is reported as not playing.
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException err) {
            return false;
        }
    }

    public void pause() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException err) {
        }
    }

    public void release() {
        if (mediaPlayer != null)
            mediaPlayer.release();
    }


    /**
     * Seeks to the given second, wrapped into the range between start and end position.
     */
    public void seekToSecond(float second) {

        // A zero or negative window would make the modulo below divide by zero, so the seek is
        // skipped, as it is for a duration of 0.
        if (endPosMs - startPosMs <= 0) {
            return;
        }
        if (mediaPlayer.getDuration() == 0) {
            return;
        }
        // Example: start 2000, end 7000 and second 6.5 give 6500 % 5000 = 1500, plus 2000, so the
        // seek goes to 3500 ms.
        int pos = (int) (((long) (second * 1000) % (endPosMs - startPosMs)) + startPosMs);
        mediaPlayer.seekTo(pos);
    }

    /**
     * Loads the file asynchronously; a missing path counts as success.
     */
    public boolean prepare(String path, boolean isLoop) {
        // A null or empty path counts as nothing to load and reports success without touching the
        // player.
        if (path == null) {
            return true;
        } else if (path.isEmpty()) {
            return true;
        }
        // setDataSource throws unless the player is idle, so loading a second file needs a reset
        // first; any exception returns false.
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Above Android Q the file is given as a Uri; older versions pass an open file
            // descriptor.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                mediaPlayer.setDataSource(context.getApplicationContext(), Uri.fromFile(new File(path)));
            } else {
                FileInputStream fileInputStream = new FileInputStream(new File(path));
                try {
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                } finally {
                    // The descriptor is needed only during setDataSource, so the stream is closed
                    // right after, even on failure.
                    fileInputStream.close();
                }
            }
            mediaPlayer.setLooping(isLoop);
            // Returns before preparation finishes; readiness arrives through the listener from
            // setPreparedListener, and failures through the error listener.
            mediaPlayer.prepareAsync();
            return true;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return false;
    }

    public void play() {
        if (mediaPlayer == null)
            return;
        try {
            // Skips start when already playing; exceptions, such as starting an unprepared player,
            // are printed and ignored.
            if (!(mediaPlayer.isPlaying())) {
                    mediaPlayer.start();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    public  void stop() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public int getEndPosMs() {
        return endPosMs;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getStartPosMs() {
        return startPosMs;
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void seekTo(int miliSecs) {
        mediaPlayer.seekTo(miliSecs);
    }

    /**
     * @param path file path of audio
     */
    public void load(String path) {
        // The success flag from prepare is discarded; looping is off.
        prepare(path, false);
    }
    public void loadAudio(String path) {
        prepare(path, false);
    }



    public void setVideoDuration(long durationInVideo) {
        this.videoDuration = durationInVideo;
    }

    public void setEndPosMs(int endPos) {
        this.endPosMs = endPos;
    }

    public void setErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.mediaPlayer.setOnErrorListener(onErrorListener);
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener onErrorListener) {
        this.mediaPlayer.setOnCompletionListener(onErrorListener);
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.mediaPlayer.setOnPreparedListener(onPreparedListener);
    }

    public void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onErrorListener) {
        this.mediaPlayer.setOnSeekCompleteListener(onErrorListener);
    }

    public void setStartPosMs(int startPos) {
        this.startPosMs = startPos;
    }
}
