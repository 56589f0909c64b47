/*
 * Supplies the three pages of a ViewPager2 music picker. Pages 0 and 1 are MusicChangeFragment3 in
 * mode 0 or 1, and page 2 is a MusicChangeFragment. The adapter hands itself to each fragment as
 * the callback, together with the cut and selection listeners it was given. Both the cut and the
 * select callbacks forward the chosen model and its amplitude result unchanged to one
 * WaveformListener.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.fragment.MusicChangeFragment;
import app.fragment.MusicChangeFragment3;
import app.fragment.MusicCutFragment2;

import com.dallavan.vmaker21.model.MusicModel;

public class MusicPagerAdapter extends FragmentStateAdapter implements MusicChangeFragment3.MusicSelectListener, MusicChangeFragment.MusicCutCallback {

    public static final int PAGE_LIBRARY = 0;
    public static final int PAGE_CUT = 1;
    public static final int PAGE_EXTRA = 2;
    public static final int PAGE_COUNT = 3;

    public MusicCutFragment2.MusicCutListener cutListener;
    public MusicChangeAdapter.MusicSelectListener musicListener;
    public WaveformListener resultListener;

    /**
     * All three listeners are stored and passed to every fragment created; none is checked for
     * null here.
     */
    public MusicPagerAdapter(@NonNull Fragment fragment, WaveformListener listener, MusicCutFragment2.MusicCutListener musicCutListener, MusicChangeAdapter.MusicSelectListener musicListener) {
        super(fragment);
        this.resultListener = listener;
        this.cutListener = musicCutListener;
        this.musicListener = musicListener;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        switch (position) {
            case PAGE_LIBRARY:
            case PAGE_CUT:
                // Library and cut pages share one fragment type; the last argument is 0 only for
                // the library page.
                fragment = MusicChangeFragment3.newInstance(this, cutListener, musicListener, position == PAGE_LIBRARY ? 0 : 1);
                break;

            case PAGE_EXTRA:
                fragment = MusicChangeFragment.newInstance(this, cutListener, musicListener);
                break;

            default:
                // Used only for a position outside 0 to 2, which getItemCount never asks for; it
                // falls back to mode 1.
                fragment = MusicChangeFragment3.newInstance(this, cutListener, musicListener, 1);
                break;
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }

    @Override
    public void onCutRequested(MusicModel musicModel, com.btech.amplituda.AmplitudaResult<String> result) {
        // A cut request and a selection end in the same WaveformListener call, so the receiver
        // cannot tell them apart by method.
        resultListener.onWaveformResult(musicModel, result);
    }

    @Override
    public void onMusicSelected(MusicModel musicModel, com.btech.amplituda.AmplitudaResult<String> result) {
        resultListener.onWaveformResult(musicModel, result);
    }

    public interface WaveformListener {
        void onWaveformResult(MusicModel music, com.btech.amplituda.AmplitudaResult<String> result);
    }
}
