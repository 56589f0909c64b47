/*
 * Shows the preview's soundtrack as a one-row list and lets the user trim it on a waveform seek
 * bar. loadData seeds the list with a default track. When amplitudes for a track arrive,
 * onMusicAmplitudeReady replaces the list with that track and feeds the waveform. It also wires
 * range callbacks that write start and end positions into the track while dragging and pass the
 * final range to applyTrim. Trim, selection and deletion results go to the hosting
 * PreviewActivity, which every cast here requires the host to be.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.activity.PreviewActivity;
import com.dallavan.vmaker21.custom.view.waveformrangeseekbar.DwWaveformSeekBar;
import com.dallavan.vmaker21.model.MusicModel;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import adapters.MusicAdapter;

import app.callback.MusicAmplitudeCallback;
import app.media2.ClickGuard;
import app.media2.GlobalToast;
import app.media2.PrefsHelper;
import app.media2.StorageUtils;
import listener.WaveformProgressListener;
import app.ui.base.BaseFragment;
import app.waveform.WaveformUtils;

public class MusicFragment extends BaseFragment implements
        View.OnClickListener,
        MusicAmplitudeCallback,
        MusicAdapter.OnMusicListener {

    public String TAG = MusicFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public DwWaveformSeekBar seekBar;
    public TextView emptyView;

    public MusicAdapter adapter;
    /**
     * Holds one track in the shown paths: loadData adds one to a fresh list, onMusicAmplitudeReady
     * clears it before adding, onMusicDelete removes, and applyTrim reads only index 0.
     */
    public List<MusicModel> musicList;
    /**
     * Latest amplitude result, kept after its samples and duration have been handed to the seek
     * bar.
     */
    public com.btech.amplituda.AmplitudaResult<String> waveformData;
    public Animation slideDownAnim, slideUpAnim;

    public MusicFragment() {
    }

    /**
     * The arguments bundle is empty; no state travels through it.
     */
    public static MusicFragment newInstance() {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used once the last track is deleted, so the seek bar is hidden too since there is nothing
     * left to trim.
     */
    private void hideMusicList() {
        recyclerView.setVisibility(View.INVISIBLE);
        seekBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the seek bar alone; onMusicAmplitudeReady makes it visible separately.
     */
    private void showMusicList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * open music selector screen
     */
    public final void openMusicSelector() {
        ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
        // Playback is paused first, then the selector screen is given this fragment and placed in
        // the preview container.
        replaceFragmentWithAnimation(EditorFragment.newInstance(this), R.id.container_preview);

        MyApplication.showAdIfAllowed(requireActivity());
    }

    /**
     * apply new start pos and end pos to music
     * @param start new start pos
     * @param end new end pos
     */
    public final void applyTrim(float start, float end) {
        // With no track there is nothing to trim, so the call is ignored.
        if (musicList.size() == 0){
            return;
        }

        MusicModel music = musicList.get(0);
        ((PreviewActivity) requireActivity()).setLockMusicCutVisible(false);
        float endTemp, startTemp;
        // start and end are fractions of the track: with duration 60000, start 0.25 and end 0.75
        // give startPos 15000 and endPos 45000.
        endTemp = end * music.getDuration();
        startTemp = start * music.getDuration();
        int endPos = Math.round(endTemp);
        int startPos = Math.round(Math.round(startTemp));
        music.setEndPos(endPos);
        music.setStartPos(startPos);
        // Passing a payload asks for a partial rebind of row 0, which the adapter matches by this
        // key.
        adapter.notifyItemChanged(0, MusicAdapter.PAYLOAD_KEY);
        ((PreviewActivity) requireActivity()).updateMusic(music);
    }

    /**
     * show or hide the seekbar with an animation
     * @param showAnim iff true show seekbar, else hide it
     */
    public final void animateSeekBar(boolean showAnim) {
        // When showing, the bar is made visible before the slide starts so the animation can be
        // seen, and it is enabled only afterwards.
        if (showAnim) {
            seekBar.setVisibility(View.VISIBLE);
            seekBar.startAnimation(slideDownAnim);
            seekBar.setEnabled(true);
        } else {
            // When hiding, the bar is disabled before it slides away so it takes no input during
            // the exit.
            seekBar.setEnabled(false);
            seekBar.startAnimation(slideUpAnim);
            seekBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.btn_change_song).setOnClickListener(this);
    }

    @Override
    public void loadData(View view) {

        // Both slides run at constant speed. The seek bar is configured here, so initViews must
        // already have bound it.
        slideDownAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top_to_bot);
        slideDownAnim.setInterpolator(new LinearInterpolator());
        slideUpAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_bot_to_top);
        slideUpAnim.setInterpolator(new LinearInterpolator());
        // The bar stays disabled until a waveform arrives or animateSeekBar shows it.
        seekBar.setSeekable(false);
        seekBar.setEnabled(false);

        musicList = new ArrayList<>();
        // The list view is bound here, not in initViews.
        recyclerView = view.findViewById(R.id.rcv_music);
        adapter = new MusicAdapter(requireContext(), musicList);
        adapter.setOnMusicListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        String pathMusicDefault = StorageUtils.getDefaultAudioPath(requireContext());
        // The stored default duration is read as a long, narrowed to int and passed for both
        // trailing constructor values.
        int lengthMusicDefault = (int) PrefsHelper.getLong(requireContext(), "com.dallavan.KEY_AUDIO_DURATION_DEFAULT");
        MusicModel musicDefault = new MusicModel(R.drawable.ic_album_default,
                StorageUtils.getDefaultMusicTitle(requireContext()), pathMusicDefault, lengthMusicDefault, lengthMusicDefault);
        musicList.add(musicDefault);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Only an enabled bar is told to finish its touch handling before the fragment pauses.
        if (seekBar.isEnabled()) {
            seekBar.finishTouch();
        }
        super.onPause();
    }

    @Override
    public void onLoadingTapped() {
        // Toggles the bar: INVISIBLE means show it, and any other visibility hides it.
        if (seekBar.getVisibility() == View.INVISIBLE)
            animateSeekBar(true);
        else
            animateSeekBar(false);
    }

    @Override
    public void onMusicAmplitudeReady(MusicModel music, com.btech.amplituda.AmplitudaResult<String> result) {
        if (!seekBar.isEnabled())
            seekBar.setEnabled(true);
        waveformData = result;
        seekBar.setSample(WaveformUtils.toSampleArray(waveformData.getAmplitudesAsList()));
        seekBar.setDurationInMilis(waveformData.getAudioDuration(com.btech.amplituda.AmplitudaResult.DurationUnit.MILLIS));
        // Stored positions become fractions clamped to 0..1: startPos 15000 and endPos 45000 of a
        // 60000 duration give 0.25 and 0.75. The playhead is then placed at the trim start.
        seekBar.setMStart(Math.max(0, music.getStartPos() * 1f / music.getDuration()));
        seekBar.setMEnd(Math.min(1, music.getEndPos() * 1f / music.getDuration()));
        seekBar.setProgress(seekBar.getMStart());
        seekBar.setOnProgressChanged(new WaveformProgressListener() {
            @Override
            public void onProgressUpdated(@NonNull DwWaveformSeekBar dwWaveformSeekBar, float progress, boolean fromUser) {

            }

            @Override
            public void onRangeChanged(float startProgress, float endProgress) {
                ((PreviewActivity) requireActivity()).pausePlaybackIfPlaying();
                ((PreviewActivity) requireActivity()).setLockMusicCutVisible(true);
                // While the user drags, the video pauses and trimming is flagged. Positions update
                // live, and onRangeFinished then commits them through applyTrim, which clears the
                // flag.
                float mTime = 0, mTimeStart = 0;
                mTime = endProgress * music.getDuration();
                mTimeStart = startProgress * music.getDuration();
                int endPos = Math.round(mTime);
                int startPos = Math.round(Math.round(mTimeStart));
                music.setEndPos(endPos);
                music.setStartPos(startPos);
                adapter.notifyItemChanged(0, MusicAdapter.PAYLOAD_KEY);
            }

            @Override
            public void onDragStart(@NonNull DwWaveformSeekBar dwWaveformSeekBar, float progress, boolean fromUser) {

            }

            @Override
            public void onRangeFinished(float start, float end) {
                applyTrim(start, end);
            }

            @Override
            public void onDragEnd(@NonNull DwWaveformSeekBar dwWaveformSeekBar, float progress, boolean fromUser) {

            }
        });

        // The list now holds exactly this track, so applyTrim's musicList.get(0) is the same
        // object these range callbacks write to.
        musicList.clear();
        musicList.add(music);
        if (recyclerView.getVisibility() != View.VISIBLE) {
            // runOnUiThread runs the action at once when already on the main thread and posts it
            // otherwise.
            requireActivity().runOnUiThread(this::showMusicList);
        }
        seekBar.setVisibility(View.VISIBLE);
        ((PreviewActivity) requireActivity()).applyMusic(music);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMusicDelete(int pos) {
        // Out-of-range positions are ignored. After a removal the activity is handed null, meaning
        // no music.
        if (pos >= 0 && pos < musicList.size()) {
            musicList.remove(pos);
            if (musicList.size() <= 0) {
                requireActivity().runOnUiThread(this::hideMusicList);
            }
            adapter.notifyDataSetChanged();
            ((PreviewActivity) requireActivity()).applyMusic(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped. While the adapter reports loading, only a wait message is
        // shown.
        if (ClickGuard.isDoubleClick()) return;

        if (adapter.isLoading()) {
            GlobalToast.showResText(requireContext(),R.string.please_wait);
            return;
        }
        if (v.getId() == R.id.btn_change_song) {
            openMusicSelector();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music, container, false);
    }

    @Override
    public void initViews(View view) {
        // loadData configures seekBar, so it must be bound here first.
        seekBar = view.findViewById(R.id.wsb_music_cut);
        emptyView = view.findViewById(R.id.tv_empty);
    }
}
