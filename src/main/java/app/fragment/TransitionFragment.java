/*
 * Shows a horizontal list of 38 transition previews, lets the user pick one and choose its scope,
 * and reports choices to a TransitionListener and to the hosting EditSceneActivity. newInstance
 * stores the listener, the scene mode and the starting index, and the fields set in initViews must
 * exist before initListeners attaches click handlers to them. loadData builds the adapter around
 * selectedPosition, which onTransitionSelected and onClick later update. The two flags allChecked
 * and allScenesChecked are toggled together in onClick, which keeps the activity's all-scenes
 * index in step with them.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.TransitionItem;
import app.ui.base.BaseFragment;

import adapters.TransitionAdapter;

import com.dallavan.vmaker21.activity.EditSceneActivity;
import com.dallavan.vmaker21.custom.view.TextViewLight;
import com.dallavan.vmaker21.custom.view.TextViewMedium;
import com.dallavan.vmaker21.model.MediaModel;
import com.dallavan.vmaker21.model.SceneMode;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;

public class TransitionFragment extends BaseFragment implements TransitionAdapter.OnTransitionListener, View.OnClickListener {
    public TransitionListener listener;
    /**
     * Whether the pick should apply to every photo in the scene. It is sent with every selection
     * so the listener knows the scope.
     */
    public boolean allChecked = false;
    /**
     * Whether the pick should apply to all scenes. onClick only lets this stay true while
     * allChecked is also true.
     */
    public boolean allScenesChecked = false;
    public SceneMode sceneMode;
    /**
     * Index of the chosen transition, from 0 to 37, or -1 when none is chosen. At -1, the scroll,
     * the listener callbacks in onClick and the activity update all skip it.
     */
    public int selectedPosition = -1;
    public MediaModel mediaModel;
    public RecyclerView recyclerView;
    public ImageView ivCheckBox;
    public ImageView ivCheckBoxAllScenes;

    /**
     * Set to true by a selection and changed only through setLoading. While it is set, the Apply
     * label stays gray.
     */
    public boolean loading = false;
    public TextViewMedium tvApply;
    public TextViewLight tvAllPhoto;
    public final String tag = TransitionFragment.class.getSimpleName();
    public TransitionAdapter adapter;

    /**
     * mediaModel must be non-null because its transition index is read here. Only that index is
     * kept, and the model itself is not stored on the fragment.
     */
    public static TransitionFragment newInstance(MediaModel mediaModel, SceneMode sceneMode, TransitionFragment.TransitionListener onTransitionTabListener) {
        TransitionFragment transitionFragment = new TransitionFragment();
        transitionFragment.listener = onTransitionTabListener;
        transitionFragment.sceneMode = sceneMode;
        transitionFragment.selectedPosition = mediaModel.getTransitionIndx();
        return transitionFragment;
    }

    @Override
    public void initViews(View view) {
        this.recyclerView = view.findViewById(R.id.rv_transition);
        this.ivCheckBox = view.findViewById(R.id.iv_check_box);
        this.ivCheckBoxAllScenes = view.findViewById(R.id.iv_check_box_all_scenes);
        this.tvApply = view.findViewById(R.id.tv_apply);
        this.tvAllPhoto = view.findViewById(R.id.tv_all_photo);
    }

    @Override
    public void initListeners(View view) {
        this.ivCheckBox.setOnClickListener(this);
        this.ivCheckBoxAllScenes.setOnClickListener(this);
        this.tvApply.setOnClickListener(this);
    }

    @Override
    public void loadData(View view) {
        updateCheckBoxVisibility();
        final ArrayList<TransitionItem> transitionItems = new ArrayList<>();
        final String basePath = "https://media.example/trans/";
        // The file numbers run from 1 to 38 and each is stored with its number minus one, so
        // transition1.gif gets index 0 and transition38.gif gets 37. These indices are the values
        // held in selectedPosition.
        for (int i = 1; i <= 38; i++) {
            final String gifUrl = basePath + "transition" + i + ".gif";
            transitionItems.add(new TransitionItem(gifUrl, i - 1));
        }

        this.adapter = new TransitionAdapter(requireContext(), this, selectedPosition, transitionItems);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Scrolling is posted so it runs after the adapter is attached and laid out; with
        // selectedPosition -1 there is nothing to scroll to, so it is skipped.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (TransitionFragment.this.selectedPosition >= 0) {
                    getRecyclerView(TransitionFragment.this).smoothScrollToPosition(TransitionFragment.this.selectedPosition);
                }
            }
        });
    }


    /**
     * Forwards the flag to the adapter once loadData has created it. It needs an attached view
     * because the Apply label is looked up through requireView.
     */
    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
        if (adapter != null) {
            adapter.setLoading(isLoading);
        }
        if (isLoading) {
            ((TextViewMedium) requireView().findViewById(R.id.tv_apply)).setTextColor(requireContext().getColor(R.color.text_gray));
            return;
        }
        ((TextViewMedium) requireView().findViewById(R.id.tv_apply)).setTextColor(requireContext().getColor(R.color.ori));

    }


    /**
     * When the current scene has exactly one photo, the per-photo checkbox and its label are
     * hidden and made unclickable. The all-scenes checkbox is left unchanged. The host must be an
     * EditSceneActivity, or the cast fails.
     */
    public final void updateCheckBoxVisibility() {
        if ((((EditSceneActivity) requireActivity()).getCurrentScene().getCountPhotos() == 1)) {
            requireView().findViewById(R.id.iv_check_box).setVisibility(View.GONE);
            requireView().findViewById(R.id.iv_check_box).setClickable(false);
            requireView().findViewById(R.id.tv_all_photo).setVisibility(View.GONE);
            requireView().findViewById(R.id.tv_all_photo).setClickable(false);
        } else {
            requireView().findViewById(R.id.iv_check_box).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.iv_check_box).setClickable(true);
            requireView().findViewById(R.id.tv_all_photo).setVisibility(View.VISIBLE);
            requireView().findViewById(R.id.tv_all_photo).setClickable(true);
        }
    }

    @Override
    public void onTransitionSelected(int index) {
        if (this.listener != null) {
            this.selectedPosition = index;
            this.listener.onTransitionSelected(index, allChecked, allScenesChecked);
            loading = true;
            ((TextViewMedium) requireView().findViewById(R.id.tv_apply)).setTextColor(requireContext().getColor(R.color.text_gray));
        }
    }

    public void notifyClosed() {
        if (this.listener != null) {
            listener.onClose();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Holds the checked icon. At the line that uses it, allScenesChecked has just become
        // false, so the unchecked icon is the one chosen.
        int i = R.drawable.ic_check_box_sl;
        if (id != R.id.iv_check_box) {
            if (id != R.id.iv_check_box_all_scenes) {
                if (id == R.id.tv_apply && listener != null) {
                    listener.onApplyClicked();
                }
                return;
            }
            this.allScenesChecked = !this.allScenesChecked;
            this.ivCheckBoxAllScenes.setImageResource(this.allScenesChecked ? R.drawable.ic_check_box_sl : R.drawable.ic_check_box_un);
            if (!allScenesChecked) {
                ((EditSceneActivity) requireActivity()).setTransitionIndexAll(-1);
                return;
            }
            if (allChecked) {
                ((EditSceneActivity) requireActivity()).setTransitionIndexAll(selectedPosition);
                return;
            }
            ((EditSceneActivity) requireActivity()).setTransitionIndexAll(selectedPosition);
            // Checking all scenes while the photo box is unchecked also toggles the photo box below
        }

        this.allChecked = !this.allChecked;
        this.ivCheckBox.setImageResource(this.allChecked ? R.drawable.ic_check_box_sl : R.drawable.ic_check_box_un);
        if (!allChecked && allScenesChecked) {
            allScenesChecked = !allScenesChecked;
            ivCheckBoxAllScenes.setImageResource(!allScenesChecked ? R.drawable.ic_check_box_un : i);
            ((EditSceneActivity) requireActivity()).setTransitionIndexAll(-1);
        }
        // This notifies the listener only when a transition has been picked. Checking the box
        // resends that pick with the new scope, and unchecking it calls onSceneUnchecked.
        if (allChecked && listener != null && selectedPosition != -1) {
            listener.onTransitionSelected(selectedPosition, allChecked, allScenesChecked);
        } else if (!allChecked && listener != null && selectedPosition != -1) {
            listener.onSceneUnchecked();
        }
    }

    // Static accessors for the fragment's state
    public static int getSelectedPosition(TransitionFragment fragment) {
        return fragment.selectedPosition;
    }

    /**
     * Used by the runnable posted in loadData to reach the list.
     */
    public static RecyclerView getRecyclerView(TransitionFragment fragment) {
        return fragment.recyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Passing the container with false lets the layout take its parameters while the fragment
        // manager does the attaching.
        return layoutInflater.inflate(R.layout.fragment_transition, viewGroup, false);
    }

    /**
     * onTransitionSelected carries both flags, so the receiver can apply the index to one photo,
     * to the scene, or to all scenes.
     */
    public interface TransitionListener {
        void onApplyClicked();

        void onClose();

        void onSceneUnchecked();

        void onTransitionSelected(int position, boolean allChecked, boolean allScenesChecked);
    }
}
