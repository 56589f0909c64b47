/*
 * Lets the user pick a scene's length in whole seconds with a seek bar. The scene arrives through
 * the arguments bundle set by newInstance, or later through updateDuration. Bar progress is stored
 * offset by min, the photo count, so progress 0 means min seconds. The middle label follows the
 * thumb live. Only on release is the new length sent to EditSceneActivity in milliseconds and
 * written into sceneMode. loadData and updateDuration use the views that initViews looks up, so
 * those must be set first.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.base.BaseFragment;

import com.dallavan.vmaker21.activity.EditSceneActivity;
import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DurationTabFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    public final String tag = DurationTabFragment.class.getSimpleName();

    public static String KEY_SCENE_MODE = "key.scene.mode";
    public SceneMode sceneMode;

    public TextView tvMin, tvMiddle, tvMax;

    public SeekBar seekBar;

    /**
     * Lowest allowed duration in seconds, recomputed from the photo count. It is also the offset
     * between bar progress and seconds.
     */
    public int min = 1;
    /**
     * Bar range, not a duration: 10 minus min. This way the top of the bar is always 10 seconds.
     */
    public int max = 10;

    public static DurationTabFragment newInstance(SceneMode sceneMode) {
        DurationTabFragment fragment = new DurationTabFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_SCENE_MODE, sceneMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_duration_tab, container, false);
    }

    @Override
    public void loadData(View mainView) {
        if (getArguments() == null) {
            requireActivity().onBackPressed();
            return;
        }
        sceneMode = getArguments().getParcelable(KEY_SCENE_MODE);
        // one second per photo at least
        min = sceneMode.getMediaModels().size() * 1;
        // Example: 3 photos give min 3 and max 7. The bar then runs 0..7, covering 3..10 seconds.
        max = 10 - min;
        seekBar.setMax(max);
        // The stored duration is turned back into a progress value. For example, 5 s with min 3
        // puts the thumb at 2.
        seekBar.setProgress(sceneMode.getDuration() - min);
        // max + min is always 10 here, so the right label reads "10s".
        tvMax.setText(String.format(Locale.ENGLISH, "%ds", max + min));
        tvMiddle.setText(String.format(Locale.ENGLISH, "%d %s", sceneMode.getDuration(), getResources().getString(R.string.seconds)));
        tvMin.setText(String.format(Locale.ENGLISH, "%ds", min));
    }

    /**
     * Same steps as loadData, but for a scene handed in later. It keeps the result of copy()
     * instead of the passed object, so onStopTrackingTouch writes into that copy.
     */
    public void updateDuration(SceneMode sceneMode) {
        this.sceneMode = sceneMode.copy();
        min = this.sceneMode.getMediaModels().size() * 1;
        max = 10 - min;
        seekBar.setMax(max);
        seekBar.setProgress(this.sceneMode.getDuration() - min);
        tvMax.setText(String.format(Locale.ENGLISH, "%ds", max + min));
        tvMiddle.setText(String.format(Locale.ENGLISH, "%d %s", this.sceneMode.getDuration(), getResources().getString(R.string.seconds)));
        tvMin.setText(String.format(Locale.ENGLISH, "%ds", min));
    }

    @Override
    public void initViews(View mainView) {
        tvMin = mainView.findViewById(R.id.tv_duration_min);
        tvMiddle = mainView.findViewById(R.id.tv_duration_middle);
        tvMax = mainView.findViewById(R.id.tv_duration_max);
        seekBar = mainView.findViewById(R.id.seek_bar_duration);
    }

    @Override
    public void initListeners(View mainView) {
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is turned back into seconds, for example progress 2 with min 3 shows 5.
        int duration = progress + min;
        tvMiddle.setText(duration + " " + getResources().getString(R.string.seconds));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ((EditSceneActivity) requireActivity()).setLockVisible(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // d is in seconds. For example, 4 is sent to the activity as 4000 ms, and 4 is stored in
        // sceneMode.
        int d = seekBar.getProgress() + min;
        ((EditSceneActivity) requireActivity()).setSceneDuration(TimeUnit.MILLISECONDS.convert(d, TimeUnit.SECONDS));
        sceneMode.setDuration(d);
        ((EditSceneActivity) requireActivity()).setLockVisible(false);
    }
}
