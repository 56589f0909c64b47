package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.bstech.slideshow.videomaker.R;

import app.ui.base.BaseFragment;

/**
 * Exit screen laid over the home tabs: Exit closes the app's screen, Cancel (or Back, which the
 * activity handles) takes the screen away again.
 */
public class ExitFragment extends BaseFragment implements View.OnClickListener {

    public static ExitFragment newInstance() {
        return new ExitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exit, container, false);
    }

    @Override
    public void initViews(View view) {
    }

    @Override
    public void initListeners(View view) {
        view.findViewById(R.id.btn_exit).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Touches must not reach the tabs underneath.
        view.setOnClickListener(v -> { });
    }

    @Override
    public void loadData(View view) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exit) {
            requireActivity().finish();
        } else if (v.getId() == R.id.btn_cancel) {
            getParentFragmentManager().popBackStack();
        }
    }
}
