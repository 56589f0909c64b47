package app.ui.base;

import app.media2.PausableHandler;

public abstract class PresenterFragment extends BaseFragment{
    public FragmentHandler presenter = null;

    public abstract FragmentHandler createPresenter();

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentHandler presenter= this.presenter;
        if (presenter != null) {
            // Only the fragment link is cleared; the presenter is kept for the next onResume.
            presenter.setFragment(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PausableHandler presenter= this.presenter;
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void onResume() {
        // The presenter is created once, on the first onResume, and reused afterwards.
        if (presenter == null) {
            presenter = createPresenter();
        }
        super.onResume();
        presenter.setFragment( this);
        presenter.resume();
    }
}
