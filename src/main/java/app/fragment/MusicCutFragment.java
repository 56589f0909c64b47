/*
 * Shows the song attached to a slideshow template and lets the user trim it on a waveform range
 * bar. loadData builds a MusicModel from the template passed in the arguments and fills in the
 * title, length and thumbnail. The waveform stays inert until onMusicAmplitudeReady delivers
 * amplitude data and wires up the range listener. While a range handle moves, the activity's
 * playback is paused and its input locked. When the drag ends, applyTrim stores the start and end
 * positions in milliseconds, unlocks input and hands the model to VideoMakeActivity. The music
 * field is the shared state that every label and trim step reads.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.btech.amplituda.AmplitudaResult;
import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.VideoMakeActivity;
import com.dallavan.vmaker21.custom.view.waveformrangeseekbar.DwWaveformSeekBar;
import com.dallavan.vmaker21.model.MusicModel;
import com.dallavan.vmaker21.model.TemplateModel;
import com.bstech.slideshow.videomaker.R;
import com.bumptech.glide.Glide;

import androidx.annotation.NonNull;

import java.util.Optional;

import app.callback.MusicAmplitudeCallback;
import app.media2.GlobalToast;
import app.media2.ImageLoader;
import app.media2.MusicLoader;
import app.media2.ResourceUtil;
import app.ui.base.BaseFragment;

import listener.WaveformProgressListener;
import app.waveform.WaveformUtils;

public class MusicCutFragment extends BaseFragment implements View.OnClickListener, MusicAmplitudeCallback {
    public Animation slideDownAnim;
    public Animation slideUpAnim;
    public final String className = MusicCutFragment.class.getSimpleName();
    public TextView durationText;
    public TextView nameText;
    public ImageView thumbnail;
    public DwWaveformSeekBar waveformSeekBar;
    /**
     * Amplitude data from the last onMusicAmplitudeReady call; null until that call arrives.
     */
    public AmplitudaResult<String> amplitudeResult;
    /**
     * Model whose start and end positions, in milliseconds, the trim steps edit; loadData,
     * onMusicAmplitudeReady and setMusic each replace it.
     */
    public MusicModel music;

    /**
     * Bundle key under which newInstance stores the template and loadData reads it back.
     */
    public static String templateKey = "Keys.template.model";

    @Override
    public void initViews(View view) {
        durationText = view.findViewById(R.id.tv_duration_song);
        nameText = view.findViewById(R.id.tv_name_song);
        thumbnail = view.findViewById(R.id.iv_thumbnail_song);
        waveformSeekBar = view.findViewById(R.id.wsb_music_cut);
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.btn_change_song).setOnClickListener(this);
        view.findViewById(R.id.menu_export).setOnClickListener(this);
    }

    @Override
    public void loadData(View view) {
        // Without arguments there is no template to read, so the screen backs out instead of
        // reading from a null bundle.
        if (getArguments() == null) {
            requireActivity().onBackPressed();
            return;
        }
        slideDownAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top_to_bot);
        slideDownAnim.setInterpolator(new LinearInterpolator());
        slideUpAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_bot_to_top);
        slideUpAnim.setInterpolator(new LinearInterpolator());
        // The bar accepts no input until amplitudes arrive; onMusicAmplitudeReady is what enables
        // it and makes it seekable.
        waveformSeekBar.setSeekable(false);
        waveformSeekBar.setEnabled(false);

        final TemplateModel templateSelected = getArguments().getParcelable(templateKey);
        // The full song length fills both length values of the new model, so the label first shows
        // the whole track, for example 180000 ms.
        int duration = MusicLoader.getDuration(templateSelected.getPathMusic());
        music = new MusicModel(R.drawable.ic_album_default, templateSelected.getNameMusic(), templateSelected.getPathMusic(), duration, duration);
        durationText.setText(MusicModel.formatDuration(music.getDuration(), MusicModel.hasHours(music.getDuration())));
        nameText.setText(music.getTitle());
        Glide.with(this).load(music.getArtUri())
                .error(R.drawable.music)
                .override(300, 300)
                .into(thumbnail);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Taps are refused while the activity reports it is busy, so neither a song change nor a
        // panel toggle starts in the middle of other work.
        if (((VideoMakeActivity) requireActivity()).isBusy()) {
            GlobalToast.showResText(requireContext(), R.string.please_wait);
            return;
        }

        switch (v.getId()) {
            // Playback is paused before the editor fragment replaces this one in container_maker,
            // and an ad may follow.
            case R.id.btn_change_song:
                ((VideoMakeActivity) requireActivity()).pausePlayback();
                replaceFragmentWithAnimation(EditorFragment.newInstance(this), R.id.container_maker);
                MyApplication.showAdIfAllowed(requireActivity());
                break;
            case R.id.menu_export:
                // The export menu only flips the waveform panel; INVISIBLE is the hidden state
                // that toggleWaveform sets.
                if (waveformSeekBar.getVisibility() == View.INVISIBLE) {
                    toggleWaveform(true);
                } else {
                    toggleWaveform(false);
                }
        }
    }

    /**
     * mStart and mEnd are fractions of the song length. With a duration of 180000, 0.25 and 0.75
     * give start 45000 and end 135000, and the label shows 90000. This undoes the input lock set
     * by onRangeChanged.
     */
    public final void applyTrim(float mStart, float mEnd) {
        MusicModel music = this.music;

        ((VideoMakeActivity)requireActivity()).setLockMusicCutVisible(false);
        ((VideoMakeActivity)requireActivity()).setUserInputEnabled(true);

        // Each fraction is scaled by the full length and rounded to the nearest millisecond.
        int end = Math.round(mEnd * music.getDuration());
        int start = Math.round(Math.round(mStart * music.getDuration()));

        music.setEndPos(end);
        music.setStartPos(start);
        // The label shows the trimmed length, end minus start, for example 135000 - 45000 = 90000.
        this.durationText.setText(MusicModel.formatDuration(this.music.getEndPos() - this.music.getStartPos(), MusicModel.hasHours(this.music.getEndPos() - this.music.getStartPos())));
        ((VideoMakeActivity) requireActivity()).setMusic(music);

    }

    @Override
    public void onMusicAmplitudeReady(MusicModel music, AmplitudaResult<String> response) {
        if (!waveformSeekBar.isEnabled()) {
            waveformSeekBar.setEnabled(true);
        }
        waveformSeekBar.setSeekable(true);
        // The supplied model replaces the current one, so its stored start and end become the
        // initial range on the bar.
        this.music = music;
        this.amplitudeResult = response;
        waveformSeekBar.setSample(WaveformUtils.toSampleArray(amplitudeResult.getAmplitudesAsList()));
        waveformSeekBar.setDurationInMilis(amplitudeResult.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS));
        // Positions are turned back into fractions clamped to 0..1. A start of 45000 in 180000
        // gives 0.25, and an end past the length still gives 1.
        waveformSeekBar.setMStart(Math.max(0, music.getStartPos() * 1.0f / music.getDuration()));
        waveformSeekBar.setMEnd(Math.min(1,music.getEndPos() * 1.0f / music.getDuration()));
        // The playback cursor starts at the beginning of the range.
        waveformSeekBar.setProgress(waveformSeekBar.getMStart());
        waveformSeekBar.setOnProgressChanged(new WaveformProgressListener() {
            @Override
            public void onProgressUpdated(@NonNull DwWaveformSeekBar seekBar, float progress, boolean fromUser) {

            }

            @Override
            public void onRangeChanged(float mStart, float mEnd) {
                Optional.ofNullable((VideoMakeActivity)getActivity())
                        .ifPresent(activity -> {
                            activity.pausePlayback();
                            activity.setUserInputEnabled(false);
                            activity.setLockMusicCutVisible(true);
                            int end = Math.round(mEnd * music.getDuration());
                            int start = Math.round(Math.round(mStart * music.getDuration()));

                            music.setEndPos(end);
                            music.setStartPos(start);
                            durationText.setText(MusicModel
                                    .formatDuration(MusicCutFragment.this.music.getEndPos() - MusicCutFragment.this.music.getStartPos(),
                                            MusicModel
                                            .hasHours(MusicCutFragment.this.music.getEndPos() - MusicCutFragment.this.music.getStartPos())));

                        });
            }

            @Override
            public void onRangeFinished(float mStart, float mEnd) {
                applyTrim(mStart, mEnd);
            }


            @Override
            public void onDragStart(@NonNull DwWaveformSeekBar seekBar, float progress, boolean fromUser) {

            }

            @Override
            public void onDragEnd(@NonNull DwWaveformSeekBar seekBar, float progress, boolean fromUser) {
            }
        });
        // The bar is shown even if the export toggle had hidden it, and the activity receives the
        // model with its current range.
        waveformSeekBar.setVisibility(View.VISIBLE);
        refreshSongInfo();
        ((VideoMakeActivity) requireActivity()).setMusic(music);
    }

    /**
     * Showing makes the bar visible before it slides down. Hiding starts the slide-up and marks
     * the bar INVISIBLE, which is the state onClick checks to choose the next toggle.
     */
    public final void toggleWaveform(boolean isShowWave) {
        if (isShowWave) {
            waveformSeekBar.setVisibility(View.VISIBLE);
            waveformSeekBar.startAnimation(slideDownAnim);
        } else {
            waveformSeekBar.startAnimation(slideUpAnim);
            waveformSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws the label with the trimmed length, plus the title and artwork. Online songs take a
     * title resolved through ResourceUtil and a cached remote thumbnail; local ones use the
     * artwork URI, with the music icon on error.
     */
    public void refreshSongInfo() {
        this.durationText.setText(MusicModel.formatDuration(this.music.getEndPos() - this.music.getStartPos(), MusicModel.hasHours(this.music.getEndPos() - this.music.getStartPos())));
        if (music.isOnline()) {
            String title = ResourceUtil.getStringResource(requireContext(), music.getLocalized(), music.getTitle());
            nameText.setText(title);
        } else {
            nameText.setText(this.music.getTitle());
        }
        if (music.isOnline()) {
            ImageLoader.loadCachedImageWithListener(requireContext(), R.drawable.music, this.music.getThumb(), 300, 300, null, thumbnail);
        } else {
            Glide.with(this)
                    .load(this.music.getArtUri())
                    .error(R.drawable.music)
                    .override(300, 300)
                    .into(thumbnail);

        }
    }

    /**
     * Only swaps the reference; the labels change after refreshSongInfo or a trim.
     */
    public void setMusic(MusicModel music) {
        this.music = music;
    }

    @Override
    public void onPause() {
        // An enabled bar may be in the middle of a touch, so finishTouch ends it before the
        // fragment pauses.
        if (waveformSeekBar.isEnabled()) {
            waveformSeekBar.finishTouch();
        }
        super.onPause();
    }

    /**
     * The template travels in the arguments, so loadData can read it whenever the fragment's view
     * is built.
     */
    public static MusicCutFragment newInstance(TemplateModel template) {
        MusicCutFragment fragment = new MusicCutFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(templateKey, template);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_music_tem, container, false);
    }
}
