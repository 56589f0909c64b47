/*
 * Lets the user choose a start and end point within one audio track on a waveform, preview that
 * range, and pass the trimmed model back to a listener. loadData validates the MusicModel from the
 * arguments, then setupPlayer loads it into an AudioPlayer and starts a WaveformLoadTask on a
 * BackgroundTask to decode amplitudes while a loading animation plays. Seek-bar callbacks rewrite
 * the model's start and end positions and the time labels. The fragment itself, as a Runnable
 * posted on handler, polls the player about every millisecond to move the progress bar and stop at
 * the end position. Playback errors go through PlaybackHandler, which disables the buttons, shows
 * a message and backs out. The atomic flags audioReady and processingFlag are written by the
 * decoding task, and audioReady decides whether stopPlayback may cancel decoding.
 */
package app.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.dallavan.vmaker21.custom.view.TextViewLight;
import com.dallavan.vmaker21.custom.view.TextViewRegular;
import com.dallavan.vmaker21.custom.view.waveformrangeseekbar.DwWaveformSeekBar;
import com.dallavan.vmaker21.model.MusicModel;
import com.bstech.slideshow.videomaker.R;
import com.btech.amplituda.Amplituda;
import com.btech.amplituda.AmplitudaProgressListener;
import com.btech.amplituda.AmplitudaResult;
import com.btech.amplituda.ProgressOperation;

import app.audio.AudioPlayer;
import app.media.error.InputException;
import app.media2.ClickGuard;
import app.media2.GlobalToast;
import app.media2.ImageLoader;
import app.media2.PausableHandler;
import app.media2.ResourceUtil;
import app.ui.base.BaseFragment;

import listener.WaveformProgressListener;
import tasks.BackgroundTask;

import androidx.annotation.NonNull;

import app.media.MediaProcessingException;

import app.waveform.WaveformUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class MusicCutFragment2 extends BaseFragment implements
        View.OnClickListener, Runnable, MediaPlayer.OnErrorListener,
        WaveformProgressListener {
    /**
     * Value of Message.what that PlaybackHandler.dispatch matches to run the error path; ARG_ERROR
     * is the arg1 it checks inside that case.
     */
    public static final int MSG_PLAY_ERROR = 4609089;
    public static final int ARG_ERROR = 1;
    public static final int ERROR_DELAY_MS = 100;
    public static final String KEY_MUSIC_MODEL = "keys.music.model.cut";
    public static String TAG = MusicCutFragment2.class.getSimpleName();
    public Handler handler;
    public MusicModel musicModel;
    public DwWaveformSeekBar waveformSeekBar;
    public ImageView ivPlay, ivThumbnail;
    public TextViewLight tvStartPos, tvEndPos;
    public TextViewRegular tvTitle, tvDuration, tvCutTime, tvTimeStamp;
    public BackgroundTask taskExecutor;
    public AudioPlayer player;
    /**
     * Tracks whether preview is running, so onClick can choose between pausePlayback and
     * startPlayback from the play button.
     */
    public boolean isPlaying = false;
    public final int initialPosition = 0;
    /**
     * True when the track lasts at least one hour, passed to every formatDuration call so all
     * labels use the same format.
     */
    public boolean isLongDuration = false;
    /**
     * Smallest range that can be previewed or confirmed; startPlayback and the use button both
     * reject shorter ranges.
     */
    public final int MIN_DURATION_MS = 1000;
    public LottieAnimationView loadingAnimation;
    public Amplituda amplituda;
    /**
     * Decoded waveform handed to onCutConfirmed; it stays null until a decode for the current path
     * succeeds.
     */
    public AmplitudaResult<String> cachedResult;
    public MusicCutListener listener;
    public AtomicBoolean processingFlag;
    /**
     * True only when cancelAudioProcessing may cancel decoding; call() clears it and the decoder's
     * cbSetcancelable callback sets it.
     */
    public AtomicBoolean audioReady;
    /**
     * Set in setupPlayer and read in onSuccess to measure how long the decode took.
     */
    public long startTime;
    public PlaybackHandler playbackHandler = new PlaybackHandler();

    /**
     * The model goes into the arguments bundle, but the listener is stored only in the field, not
     * in the bundle.
     */
    public static MusicCutFragment2 newInstance(MusicModel musicModel, MusicCutListener listener) {
        MusicCutFragment2 fragment = new MusicCutFragment2();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putParcelable(KEY_MUSIC_MODEL, musicModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData(View v) {
        // Each missing piece (no arguments, no parcelable model, no copy, or no path) backs out of
        // the screen before any player or decoder is created.
        if (getArguments() == null) {
            requireActivity().onBackPressed();
            return;
        }
        MusicModel arguments = getArguments().getParcelable(KEY_MUSIC_MODEL);
        if (arguments == null) {
            requireActivity().onBackPressed();
            return;
        }
        musicModel = arguments.copy();
        if (musicModel == null || musicModel.getPath() == null) {
            requireActivity().onBackPressed();
            return;
        }
        // From here on, edits go to the object returned by copy(), not to the parcelled arguments;
        // the range starts as the whole track.
        musicModel.setStartPos(0);
        musicModel.setEndPos(arguments.getDuration());
        // Uses waveformSeekBar and, through setupPlayer, loadingAnimation, so initViews must have
        // bound the views before this runs.
        waveformSeekBar.setOnProgressChanged(this);
        taskExecutor = new BackgroundTask();
        amplituda = new Amplituda(requireContext());
        amplituda.setLogConfig(3, true);
        processingFlag = new AtomicBoolean(false);
        audioReady = new AtomicBoolean(false);
        setupPlayer();

        if (musicModel.isOnline()) {
            String title = ResourceUtil.getStringResource(requireContext(), musicModel.getLocalized(), musicModel.getTitle());
            tvTitle.setText(title);
        } else {
            tvTitle.setText(musicModel.getTitle());
        }
        tvDuration.setText(musicModel.getFormattedDuration());
        // Integer division decides the format: 3,600,000 ms / 3,600,000 = 1 gives true, while
        // 3,599,999 ms gives 0 and so false.
        isLongDuration = (musicModel.getDuration() / 3600000) >= 1;
        // The cut length starts as endPos, which equals the full duration because startPos is 0.
        tvCutTime.setText(MusicModel.formatDuration(musicModel.getEndPos(), isLongDuration));
        tvStartPos.setText(MusicModel.formatDuration(musicModel.getStartPos(), isLongDuration));
        tvEndPos.setText(MusicModel.formatDuration(musicModel.getEndPos(), isLongDuration));
        if (musicModel.isOnline()) {
            ImageLoader.loadCachedImageWithListener(requireContext(), R.drawable.music, musicModel.getThumb(), 300, 300, null, ivThumbnail);
        } else {
            com.bumptech.glide.Glide.with(requireContext()).asBitmap().load(musicModel.getArtUri())
                    .error(R.drawable.music)
                    .transform(new CenterCrop(), new RoundedCorners(20))
                    .into(ivThumbnail);
        }
        ivPlay.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the fragment makes dispatch drop any error message still queued, so it cannot
        // touch views after destruction.
        playbackHandler.setFragment(null);
        if (handler != null)
            handler.removeCallbacks(this);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // ========================================================================
    // WaveformProgressListener implementation
    // ========================================================================

    @Override
    public void onDragStart(@NonNull DwWaveformSeekBar seekBar, float progress, boolean fromUser) {
        pausePlayback();
    }

    @Override
    public void onProgressUpdated(@NonNull DwWaveformSeekBar seekBar, float progress, boolean fromUser) {
        // Maps the seek-bar fraction onto the model's duration; for example 0.25 of 200,000 ms
        // shows 50,000 ms.
        long timeInMs = (long) (musicModel.getDuration() * progress);
        String formattedTime = MusicModel.formatDuration((int) timeInMs, isLongDuration);
        tvTimeStamp.setText(formattedTime);
    }

    @Override
    public void onDragEnd(@NonNull DwWaveformSeekBar seekBar, float progress, boolean fromUser) {
        if (player == null || musicModel == null)
            return;
        // Converts the drop position to milliseconds the same way as onProgressUpdated, then
        // resumes preview only when the user dragged.
        player.seekTo((int) (musicModel.getDuration() * progress));
        if (fromUser)
            startPlayback();
    }

    @Override
    public void onRangeChanged(float startProgress, float endProgress) {
        // Stops preview while the range handles move, so the poll in run() cannot compare
        // positions against a range that is changing.
        pausePlayback();

        // Uses the player's duration and truncates while dragging, while onRangeFinished rounds on
        // release. E.g. 0.5 of 10,001 ms shows 5,000 while dragging and 5,001 after release.
        float startMs = startProgress * player.getDuration();
        float endMs = endProgress * player.getDuration();

        // Writes the end before the start; both come from the same fraction times the player's
        // duration, truncated to int.
        musicModel.setEndPos((int) endMs);
        musicModel.setStartPos((int) startMs);

        tvEndPos.setText(MusicModel.formatDuration((int) endMs, isLongDuration));
        tvStartPos.setText(MusicModel.formatDuration((int) startMs, isLongDuration));
        tvCutTime.setText(MusicModel.formatDuration((int) (endMs - startMs), isLongDuration));
    }

    @Override
    public void onRangeFinished(float startProgress, float endProgress) {
        // On release the values are rounded rather than truncated; for example 0.3333 of 9,000 ms
        // is 2,999.7 and becomes 3,000.
        float startMs = startProgress * player.getDuration();
        float endMs = endProgress * player.getDuration();

        int roundedEndPos = Math.round(endMs);
        int roundedStartPos = Math.round(startMs);

        musicModel.setEndPos(roundedEndPos);
        musicModel.setStartPos(roundedStartPos);

        tvEndPos.setText(MusicModel.formatDuration(roundedEndPos, isLongDuration));
        tvStartPos.setText(MusicModel.formatDuration(roundedStartPos, isLongDuration));

        int duration = roundedEndPos - roundedStartPos;
        tvCutTime.setText(MusicModel.formatDuration(duration, isLongDuration));

        // Moves the playhead to the new start, so the next play begins at the start of the chosen
        // range.
        player.seekTo(roundedStartPos);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any drag that is still in progress before playback is paused, so the seek bar does
        // not stay in a touch state.
        waveformSeekBar.finishTouch();
        pausePlayback();
        // pause and resume bracket the time the fragment is not resumed; onResume also reattaches
        // the fragment, which onDestroy clears.
        playbackHandler.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        playbackHandler.setFragment(this);
        playbackHandler.resume();
    }

    /**
     * Calls the decoder's cancel and returns true only when audioReady is set; otherwise it does
     * nothing and returns false, which stopPlayback reports as a wait message.
     */
    public boolean cancelAudioProcessing() {
        if (audioReady.get()) {
            amplituda.cancelFileJNI();
            return true;
        }
        return false;
    }

    /**
     * Called through the player's prepared listener set in setupPlayer; it resets the play button
     * and playhead to the range start.
     */
    public final void handlePlaybackEnd() {
        if (!isAdded()) return;
        if (player == null) return;
        if (handler != null)
            handler.removeCallbacks(this);
        ivPlay.setImageResource(R.drawable.ic_play);
        isPlaying = false;
        try {
            // The progress bar is moved on the UI thread to the start fraction, then the player
            // seeks to the same position.
            requireActivity().runOnUiThread(this::updateStartProgress);
            player.seekTo(musicModel.getStartPos());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here is sent into the same error path as a MediaPlayer error, which
            // releases the player and backs out after a delay.
            onError(player.getMediaPlayer(), 0, 0);
        }
    }

    // ========================================================================
    // Player setup and loading
    // ========================================================================

    public void setupPlayer() {
        // Resets the range to the whole track each time; an existing player is reused and only its
        // bounds and source are replaced.
        handler = new Handler();
        musicModel.setStartPos(initialPosition);
        musicModel.setEndPos(musicModel.getDuration());

        boolean needsNewPlayer = player == null;
        if (needsNewPlayer) {
            player = new AudioPlayer(musicModel.getStartPos(), musicModel.getEndPos(), requireContext());
        }

        player.setStartPosMs(musicModel.getStartPos());
        player.setEndPosMs(musicModel.getEndPos());
        // Marks when loading began; onSuccess subtracts it from the current time once decoding is
        // done.
        startTime = System.currentTimeMillis();
        player.loadAudio(musicModel.getPath());
        player.setErrorListener(this);
        // The prepared callback runs handlePlaybackEnd and the completion callback runs
        // handlePlaybackStop.
        player.setPreparedListener(this::onPlayerCompletion);
        player.setCompletionListener(this::onPlayerStopped);

        // The seek bar stays invisible and the animation plays until a decode result or an error
        // arrives.
        waveformSeekBar.setMCurrentMode(DwWaveformSeekBar.Mode.getDefaultMode());
        waveformSeekBar.setVisibility(View.INVISIBLE);
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.setProgress(0f);
        loadingAnimation.playAnimation();
        WaveformLoadTask waveformTask = new WaveformLoadTask(musicModel, new BackgroundTask.BackgroundTaskCallback<AmplitudaResult<String>>() {
            @Override
            public void onError(Exception e) {
                // After a decode failure the listener is told processing ended, and the fragment's
                // onError releases the player and schedules the error message.
                if (!isAdded()) return;
                listener.onProcessingStateChanged(true);
                processingFlag.set(false);
                MusicCutFragment2.this.onError(player.getMediaPlayer(), 0, 0);
            }

            // Sets the full range from 0 to 1, feeds the amplitudes and duration to the seek bar,
            // swaps the animation for the seek bar and marks the state flags ready.
            private void renderWaveform(AmplitudaResult<String> result) {
                if (loadingAnimation.isAnimating())
                    loadingAnimation.cancelAnimation();
                waveformSeekBar.setMStart(0.0f);
                waveformSeekBar.setMEnd(1.0f);
                waveformSeekBar.setSample(WaveformUtils.toSampleArray(result.getAmplitudesAsList()));
                waveformSeekBar.setDurationInMilis(result.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS));
                waveformSeekBar.setProgress(0.0f);

                // show DwWaveformSeekBar
                loadingAnimation.setVisibility(View.GONE);
                waveformSeekBar.setVisibility(View.VISIBLE);

                if (listener != null)
                    listener.onProcessingStateChanged(true);
                processingFlag.set(false);
                audioReady.set(true);
            }

            @Override
            public void onSuccess(AmplitudaResult<String> result) {
                // A result decoded for a previous track is not kept.
                if (result == null || musicModel.getPath().equalsIgnoreCase(result.getAudioSource()))
                    cachedResult = result;
                // A null result, which call() gives after a failure reported through notifyError,
                // still clears the loading view and marks the state ready.
                if (result == null) {
                    if (loadingAnimation.isAnimating())
                        loadingAnimation.cancelAnimation();
                    loadingAnimation.setVisibility(View.GONE);
                    waveformSeekBar.setVisibility(View.VISIBLE);
                    listener.onProcessingStateChanged(true);
                    processingFlag.set(false);
                    audioReady.set(true);
                    return;
                }
                // Drops results for another path, or results that arrive after the fragment was
                // detached, so they cannot overwrite the current track's display.
                if (!isAdded() || !musicModel.getPath().equalsIgnoreCase(result.getAudioSource()))
                    return;
                // For a seconds duration of -9999 the animation stays shown and the seek bar
                // hidden, yet the flags are still cleared as if loading had finished.
                if (result.getAudioDuration(AmplitudaResult.DurationUnit.SECONDS) == -9999L) {
                    loadingAnimation.setVisibility(View.VISIBLE);
                    waveformSeekBar.setVisibility(View.INVISIBLE);
                    listener.onProcessingStateChanged(true);
                    processingFlag.set(false);
                    audioReady.set(true);
                    return;
                }

                // The wait is computed as zero minus the elapsed time and clamped at zero;
                // renderWaveform then runs through a posted Runnable instead of being called
                // directly.
                long elapsed = System.currentTimeMillis() - startTime;
                long delay = 0 - elapsed;
                if (delay < 0) delay = 0;
                new Handler().postDelayed(() -> renderWaveform(result), delay);
            }
        });
        // Passes the task's own callback field, which call() also uses through notifyError, so
        // failures and successes reach the same object.
        taskExecutor.execute(waveformTask, waveformTask.callback);
        isPlaying = false;
    }

    private void onPlayerCompletion(MediaPlayer mp) {
        handlePlaybackEnd();
    }

    private void onPlayerStopped(MediaPlayer mp) {
        handlePlaybackStop();
    }

    private void updateStartProgress() {
        // Start position as a fraction of the player's duration; for example 30,000 / 120,000 ms
        // puts the bar at 0.25.
        waveformSeekBar.setProgress(musicModel.getStartPos() * 1.0f / player.getDuration());
    }

    // ========================================================================
    // Playback control
    // ========================================================================

    public boolean stopPlayback() {
        // Returns false, showing a wait message when isAdded() holds, while decoding cannot be
        // cancelled. A listener takes over stopping when present; otherwise the player is stopped
        // here.
        if (!cancelAudioProcessing()) {
            if (!isAdded()) return false;
            GlobalToast.showResText(requireContext(), R.string.please_wait);
            return false;
        }
        // Cancels the loading animation on the UI thread only when it is still running.
        if (loadingAnimation.isAnimating())
            requireActivity().runOnUiThread(this::hideLoading);
        if (handler != null)
            handler.removeCallbacks(this);
        // When a listener is present it handles stopping and the player is left as it is; without
        // one, a playing player is stopped and reset here.
        if (listener != null)
            listener.onStopped();
        else if (player != null && player.isPlaying())
            player.stopAndReset();
        return true;
    }

    private void hideLoading() {
        loadingAnimation.cancelAnimation();
    }

    public void pausePlayback() {
        // Does nothing unless the player is really playing, so it is safe to call from drag, range
        // and lifecycle callbacks alike.
        if (player != null && player.isPlaying()) {
            player.pause();
            // Removing the Runnable stops the polling loop in run() along with the audio.
            if (handler != null)
                handler.removeCallbacks(this);
            ivPlay.setImageResource(R.drawable.ic_play);
            isPlaying = false;
        }
    }

    public final void startPlayback() {
        if (handler == null)
            handler = new Handler();
        if (musicModel == null)
            return;
        if (player == null)
            return;
        // For example, end 5,900 and start 5,000 give 900 ms, which is below 1,000, so a message
        // shows and nothing plays.
        if (musicModel.getEndPos() - musicModel.getStartPos() < MIN_DURATION_MS) {
            GlobalToast.showResText(requireContext(), R.string.time_invalid);
            return;
        }
        // Starts the polling loop in run(), which reschedules itself until the end position is
        // reached or the callbacks are removed.
        handler.postDelayed(this, 1L);
        ivPlay.setImageResource(R.drawable.ic_pause);
        player.play();
        isPlaying = true;
    }

    public final void handlePlaybackStop() {
        if (!isAdded()) return;
        if (handler != null)
            handler.removeCallbacks(this);
        ivPlay.setImageResource(R.drawable.ic_play);
        isPlaying = false;
        // Unlike handlePlaybackEnd, the bar is moved to the full end (1.0) while the player seeks
        // back to the range start.
        requireActivity().runOnUiThread(this::resetProgressToMax);
        player.seekTo(musicModel.getStartPos());
    }

    private void resetProgressToMax() {
        waveformSeekBar.setProgress(1.0f);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored, and taps while the loading animation is visible only show
        // a wait message.
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        if (loadingAnimation.getVisibility() == View.VISIBLE) {
            if (!isAdded()) return;
            GlobalToast.showResText(requireContext(), R.string.please_wait);
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_btn_play) {
            if (isPlaying)
                pausePlayback();
            else
                startPlayback();
        } else if (id == R.id.tv_btn_use) {
            // Confirms only a range of at least MIN_DURATION_MS, then hands the working model and
            // the decoded waveform, which may be null, to the listener and leaves the screen.
            if (musicModel.getEndPos() - musicModel.getStartPos() < MIN_DURATION_MS) {
                GlobalToast.showResText(requireContext(), R.string.time_invalid);
                return;
            }
            listener.onCutConfirmed(musicModel, cachedResult);
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error UI is deferred by ERROR_DELAY_MS through the pausable handler; dispatch reads
        // only what and arg1.
        Message msg = playbackHandler.obtainMessage(MSG_PLAY_ERROR, ARG_ERROR, 12);
        playbackHandler.sendMessageDelayed(msg, ERROR_DELAY_MS);
        // The player is released and set to null right away, so the null checks elsewhere skip it
        // from then on.
        player.release();
        player = null;
        return true;
    }

    public void setMusicModel(MusicModel model) {
        // Picking the same path again, compared without case, changes nothing; any other path
        // restarts playback and decoding.
        if (model.getPath().equalsIgnoreCase(musicModel.getPath()))
            return;
        // The cancel result is ignored here, unlike stopPlayback; a new decode starts in
        // setupPlayer regardless.
        cancelAudioProcessing();
        if (handler == null)
            handler = new Handler();
        else
            handler.removeCallbacks(this);

        if (player != null) {
            player.stop();
            player.stopAndReset();
        }
        // setupPlayer resets start and end again and reuses the existing player, loading the new
        // path into it.
        musicModel = model.copy();
        musicModel.setStartPos(initialPosition);
        musicModel.setEndPos(model.getDuration());
        setupPlayer();
        if (model.isOnline()) {
            String title = ResourceUtil.getStringResource(requireContext(), model.getLocalized(), model.getTitle());
            tvTitle.setText(title);
            ImageLoader.loadCachedImageWithListener(requireContext(), R.drawable.music, model.getThumb(), 300, 300, null, ivThumbnail);
        } else {
            com.bumptech.glide.Glide.with(requireContext()).asBitmap().load(model.getArtUri())
                    .error(R.drawable.music)
                    .transform(new CenterCrop(), new RoundedCorners(20))
                    .into(ivThumbnail);
            tvTitle.setText(musicModel.getTitle());
        }

        tvDuration.setText(musicModel.getFormattedDuration());
        // Recomputed after setupPlayer, using the same one-hour threshold as loadData.
        isLongDuration = (model.getDuration() / 3600000) >= 1;
        tvEndPos.setText(MusicModel.formatDuration(musicModel.getEndPos(), isLongDuration));
        tvStartPos.setText(MusicModel.formatDuration(musicModel.getStartPos(), isLongDuration));
        ivPlay.setImageResource(R.drawable.ic_play);
        // With start at 0, the cut length shown equals the full end position.
        tvCutTime.setText(MusicModel.formatDuration(musicModel.getEndPos(), isLongDuration));
    }

    @Override
    public void run() {
        // Stops the loop once the fragment is detached, because the Runnable is not rescheduled
        // after this return.
        if (!isAdded()) return;
        if (player != null) {
            if (player.isPlaying()) {
                // Progress is the playhead as a fraction of the player's duration; for example
                // 45,000 / 180,000 ms gives 0.25.
                waveformSeekBar.setProgress(player.getCurrentPosition() * 1.0f / player.getDuration());
            }
            // Reaching the model's end position stops preview, puts the bar at the end fraction
            // and rewinds to the start; otherwise the check runs again after 1 ms.
            if (player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying()
                    && player.getMediaPlayer().getCurrentPosition() >= musicModel.getEndPos()) {
                pausePlayback();
                requireActivity().runOnUiThread(this::updateEndProgress);
                player.seekTo(musicModel.getStartPos());
                pausePlayback();
            } else {
                handler.postDelayed(this, 1L);
            }
        }
    }

    private void updateEndProgress() {
        waveformSeekBar.setProgress(musicModel.getEndPos() * 1.0f / player.getDuration());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are bound later in initViews and data in loadData.
        return inflater.inflate(R.layout.fragment_music_cut, container, false);
    }

    @Override
    public void initViews(View v) {
        ivPlay = v.findViewById(R.id.iv_btn_play);
        // The play button gets this listener here and again in initListeners; both route to
        // onClick.
        ivPlay.setOnClickListener(this);
        waveformSeekBar = v.findViewById(R.id.wsb_music_cut);
        loadingAnimation = v.findViewById(R.id.animation_loading);
        tvTitle = v.findViewById(R.id.tv_title);
        tvDuration = v.findViewById(R.id.tv_duration_music);
        tvCutTime = v.findViewById(R.id.tv_time_cut);
        tvTimeStamp = v.findViewById(R.id.tv_time_stamp);
        tvStartPos = v.findViewById(R.id.tv_start_pos);
        tvEndPos = v.findViewById(R.id.tv_end_pos);
        ivThumbnail = v.findViewById(R.id.iv_thumbnail);
    }

    @Override
    public void initListeners(View v) {
        v.findViewById(R.id.tv_btn_use).setOnClickListener(this);
        v.findViewById(R.id.iv_btn_play).setOnClickListener(this);
    }

    /**
     * Gets decode state changes (false while working, true when done or cancellable), a stop
     * request from stopPlayback, and the confirmed cut with its waveform.
     */
    public interface MusicCutListener {
        void onProcessingStateChanged(Boolean isReady);

        void onStopped();

        void onCutConfirmed(MusicModel music, AmplitudaResult<String> audioResult);
    }

    /**
     * Holds a reference to the fragment that is set in onResume and cleared in onDestroy; messages
     * that arrive while it is null are dropped.
     */
    public class PlaybackHandler extends PausableHandler {
        public MusicCutFragment2 fragment;

        public PlaybackHandler() {
            super();
        }

        public void setFragment(MusicCutFragment2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldQueue(Message msg) {
            // Returns true for every message, so the error message is not refused by this check.
            return true;
        }

        @Override
        public final void dispatch(Message msg) {
            MusicCutFragment2 fragment = this.fragment;
            if (fragment == null)
                return;

            switch (msg.what) {
                case MSG_PLAY_ERROR:
                    switch (msg.arg1) {
                        case ARG_ERROR:

                            // Removing both click listeners blocks further play or confirm taps
                            // before the screen closes.
                            fragment.requireView().findViewById(R.id.tv_btn_use).setOnClickListener(null);
                            fragment.ivPlay.setOnClickListener(null);
                            // Setting audioReady lets stopPlayback cancel and succeed from now on,
                            // rather than showing the wait message.
                            fragment.audioReady.set(true);
                            GlobalToast.showText(fragment.requireContext(), fragment.requireContext().getString(R.string.can_not_play_audio));
                            fragment.loadingAnimation.setVisibility(View.INVISIBLE);
                            fragment.requireActivity().onBackPressed();

                    }
            }
        }
    }

    /**
     * Decodes amplitudes for the model's path on BackgroundTask. On failure it calls
     * callback.onError itself and returns null.
     */
    public class WaveformLoadTask implements Callable<AmplitudaResult<String>> {
        public AmplitudaResult<String> result;
        public BackgroundTask.BackgroundTaskCallback<AmplitudaResult<String>> callback;
        /**
         * startSecond is the seconds field of the wall clock; for example 125,000 ms gives 125
         * seconds, and 125 % 60 = 5.
         */
        public long startMillis, startSecond;
        public boolean cancelled = false;
        public String filePath;
        public MusicModel musicModel;

        public WaveformLoadTask(MusicModel musicModel, BackgroundTask.BackgroundTaskCallback<AmplitudaResult<String>> callback) {
            this.musicModel = musicModel;
            this.callback = callback;
            // The path is read when the task is built, while call() reads the path from the
            // musicModel field again.
            this.filePath = musicModel.getPath();
            this.startMillis = System.currentTimeMillis();
            this.startSecond = (this.startMillis / 1000) % 60;
        }

        /**
         * Clears result so call() returns null, then reports the error to the same callback the
         * fragment passed in.
         */
        private void notifyError(MediaProcessingException e) {
            result = null;
            if (e instanceof InputException) {
            }
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public AmplitudaResult<String> call() throws Exception {
            // Marks work as started and not cancellable, and tells the listener processing is
            // under way, before decoding starts.
            processingFlag.set(true);
            audioReady.set(false);
            if (listener != null)
                listener.onProcessingStateChanged(false);

            // Replaces the fragment's Amplituda, so cancelAudioProcessing acts on the instance
            // doing this decode.
            amplituda = new Amplituda(requireContext());
            // The chained get(...) passes the outcome either to setResult or to notifyError. call()
            // returns whatever result holds afterwards.
            amplituda.processAudio(musicModel.getPath(), new AmplitudaProgressListener() {
                @Override
                public void cbSetcancelable(boolean canCancel) {
                    // The decoder's cancellable state goes straight into audioReady and to the
                    // listener, which does not check for null here.
                    audioReady.set(canCancel);
                    listener.onProcessingStateChanged(canCancel);
                }

                @Override
                public void onProgress(ProgressOperation operation, int progress) {
                }

                @Override
                public void cbWarningCorruptedFile() {
                    // The corrupted-file warning is shown only for paths ending in .mp3, compared
                    // in lower case, and it is posted to the UI thread.
                    if (musicModel.getPath().toLowerCase().endsWith(".mp3"))
                        requireActivity().runOnUiThread(this::showMp3CorruptedToast);
                }

                private void showMp3CorruptedToast() {
                    GlobalToast.showResText(requireContext(), R.string.detect_mp3_corrupted);
                }
            }).get(this::setResult,
                    (ex) -> notifyError(ex));

            return result;
        }

        /**
         * Success callback from get(...); call() returns this value.
         */
        private void setResult(AmplitudaResult<String> result) {
            this.result = result;
        }
    }
}
