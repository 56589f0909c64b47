/*
 * Shows the default scene layouts in a horizontal list and forwards each pick to the listener
 * given to newInstance. setLoading passes a loading state through to the adapter once it exists.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SceneStyleAdapter;

import app.ui.base.BaseFragment;

import com.bstech.slideshow.videomaker.R;

import app.media2.SceneLayouts;

public class StyleTabFragment extends BaseFragment {
    public RecyclerView rvStyle;
    public SceneStyleAdapter adapter;
    public SceneStyleAdapter.OnStyleSelectedListener onStyleListener;

    public static StyleTabFragment newInstance(SceneStyleAdapter.OnStyleSelectedListener onStyleListener) {
        StyleTabFragment fragment = new StyleTabFragment();
        // The listener is held in a field, not in the arguments bundle. It is handed to the
        // adapter in loadData.
        fragment.onStyleListener = onStyleListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_style_tab, container, false);
    }

    @Override
    public void loadData(View mainView) {
        adapter = new SceneStyleAdapter(requireContext(), SceneLayouts.defaultScenes(), onStyleListener);
        LinearLayoutManager lm = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        rvStyle.setLayoutManager(lm);
        rvStyle.setAdapter(adapter);
    }

    public void setLoading(boolean loading) {
        // Before loadData there is no adapter, and the call does nothing.
        if (adapter != null) {
            adapter.setLoading(loading);
        }
    }

    @Override
    public void initViews(View mainView) {
        rvStyle = mainView.findViewById(R.id.rv_style);
    }

    @Override
    public void initListeners(View mainView) {

    }

}
