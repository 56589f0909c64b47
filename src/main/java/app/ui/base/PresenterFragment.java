package app.ui.base;

import app.media2.PausableHandler;

public abstract class PresenterFragment extends BaseFragment{
    public FragmentHandler presenter = null;

    public abstract FragmentHandler createPresenter();

    @Override
    public void J3() {
        Q0= true;
        FragmentHandler presenter= this.presenter;
        if (presenter != null) {
            // Only the fragment link is cleared; the presenter is kept for the next Z3.
            presenter.setFragment(null);
        }
    }

    @Override
    public void U3() {
        Q0= true;
        PausableHandler presenter= this.presenter;
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void Z3() {
        // The presenter is created once, on the first Z3, and reused afterwards.
        if (presenter == null) {
            presenter = createPresenter();
        }
        Q0= true;
        presenter.setFragment( this);
        presenter.resume();
    }
}
