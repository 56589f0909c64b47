/*
 * Runs a three-page music picker (library, songs, albums) in a ViewPager2 with a tab strip, a
 * search bar and an overlay that blocks clicks while processing runs. Child pages are found by
 * their "f"+position tag, and this fragment relays selection, search text, cut results, back
 * presses and stop events to the page types found at positions 0 to 2. The searchMode flag gates
 * applySearchFilter, so typing filters nothing until setSearchMode(true) has run, and leaving
 * search clears the field and resets both filterable pages. A waveform result goes to the listener
 * given to newInstance or setListener, after which search is closed and the back stack popped.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dallavan.vmaker21.MyApplication;
import com.dallavan.vmaker21.custom.view.TextViewRegular;
import com.dallavan.vmaker21.model.MusicModel;
import com.bstech.slideshow.videomaker.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.ads2.BannerAd;
import app.callback.MusicAmplitudeCallback;
import app.media2.ClickGuard;
import app.media2.MusicLoader;
import app.ui.base.BaseFragment;
import adapters.MusicPagerAdapter;
import adapters.MusicChangeAdapter;

/**
 * The fragment serves as the pager adapter's waveform listener, the cut screen's listener and the
 * change adapter's selection listener; loadData passes this same instance for all four adapter
 * arguments.
 */
@SuppressLint("ParcelCreator")
public class EditorFragment extends BaseFragment
        implements View.OnClickListener,
        MusicPagerAdapter.WaveformListener,
        MusicCutFragment2.MusicCutListener,
        MusicChangeAdapter.MusicSelectListener {
    /**
     * True only while the search bar is shown. applySearchFilter returns at once when it is false,
     * and setSearchMode(false) resets the UI only when it was true.
     */
    public boolean searchMode = false;
    public String TAG = EditorFragment.class.getSimpleName();
    /**
     * Match count from the last filter call on the active page; updateNoFileVisibility shows
     * noFileText when it is 0 and hides it when it is above 0.
     */
    public int searchResultCount = 0;

    public TextViewRegular titleText;
    public LinearLayout searchBar;
    public EditText searchEdit;
    public ImageView searchIcon;
    public View overlayView;
    /**
     * Kept so that entering search mode again can remove the old watcher before adding a new one,
     * instead of stacking watchers that would each re-run the filter.
     */
    private TextWatcher searchWatcher;

    public MusicPagerAdapter pagerAdapter;
    /**
     * Receives the amplitude result in onWaveformResult; it is set only through newInstance or
     * setListener.
     */
    public MusicAmplitudeCallback listener;
    public TextView noFileText;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_change, container, false);
    }

    @Override
    public void loadData(View view) {
        MusicLoader.init();
        pagerAdapter = new MusicPagerAdapter(this, this, this, this);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page alive from any position, so
        // getFragmentAt can reach all three when a selection or a search reset is relayed.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // With autoRefresh true, the mediator rebuilds the tabs when the adapter's data changes;
        // each title comes from setTabTitle.
        new TabLayoutMediator(this.tabLayout, this.viewPager, true, (tab, position) -> setTabTitle(tab, position)).attach();
        // The banner is loaded only for non-purchasing users; hideBannerAndRefreshFragments hides
        // its container later.
        if (!MyApplication.isPurchased) {
            setupBannerAds();
        }
    }

    /**
     * Factory that stores the amplitude callback directly on the new instance; the empty arguments
     * Bundle carries no data.
     */
    public static EditorFragment newInstance(MusicAmplitudeCallback listener) {
        EditorFragment editor = new EditorFragment();
        editor.listener = listener;
        editor.setArguments(new Bundle());
        return editor;
    }

    @Override
    public void initViews(View view) {
            this.viewPager = view.findViewById(R.id.view_pager_container);
            this.tabLayout = view.findViewById(R.id.tl_music_change);
            this.searchIcon = view.findViewById(R.id.iv_search_songs);
            this.titleText = view.findViewById(R.id.tv_music_frag);
            this.searchEdit = view.findViewById(R.id.et_search_songs);
            this.searchBar = view.findViewById(R.id.ll_search_bar);
            this.overlayView = view.findViewById(R.id.view_overlay);
            this.noFileText = view.findViewById(R.id.tv_no_file);
    }

    @Override
    public void initListeners(View view) {
        // Only the search icon and the back button route through onClick; the other views are
        // driven by the page callback below.
        view.findViewById(R.id.iv_search_songs).setOnClickListener(this);
        view.findViewById(R.id.iv_music_change_back_btn).setOnClickListener(this);
        // Every page change closes search first, so a filter typed on one page never carries over;
        // each branch then sets the search icon for that page and hides noFileText.
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position != 0) {
                    if (position != 1) {
                        if (position == 2) {
                            EditorFragment.this.setSearchMode(false);
                            EditorFragment.this.showAlbumTab(view);
                            requireActivity().runOnUiThread(() -> hideNoFileTextAlbums());
                        }
                    } else {
                        EditorFragment.this.setSearchMode(false);
                        EditorFragment.this.showSongTab(view);
                        requireActivity().runOnUiThread(() -> hideNoFileTextSongs());
                    }
                } else {
                    EditorFragment.this.setSearchMode(false);
                    EditorFragment.this.showLibraryTab(view);
                    requireActivity().runOnUiThread(() -> hideNoFileTextLibrary());
                }
            }

            private void hideNoFileTextLibrary() {
                EditorFragment.this.noFileText.setVisibility(View.GONE);
            }

            private void hideNoFileTextAlbums() {
                EditorFragment.this.noFileText.setVisibility(View.GONE);
            }

            private void hideNoFileTextSongs() {
                EditorFragment.this.noFileText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the banner container and calls refreshAdapter on every child that is a
     * MusicChangeFragment3, which can be both page 0 and page 1.
     */
    public void hideBannerAndRefreshFragments() {
        this.requireView().findViewById(R.id.fl_banner_ads).setVisibility(View.GONE);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) fragment).refreshAdapter();
            }
        }
    }

    @Override
    public void onMusicSelected(MusicModel musicModel, int pos) {
        // Any of these can be null if the page has not been created; the instanceof checks below
        // then skip it.
        Fragment page1 = getFragmentAt(1);
        Fragment page2 = getFragmentAt(2);
        Fragment page0 = getFragmentAt(0);
        // Block paging and tab taps briefly while the selection propagates to all pages
        viewPager.setUserInputEnabled(false);
        // The cast relies on the TabLayout's first child being the LinearLayout strip that holds
        // one view per tab.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch on the tab, so taps never reach its
                    // click handling until resetTabTouchListeners clears this listener.
                    return true;
                }
            });
        }
        // After 1000 ms, resetTabTouchListeners restores swiping and removes the tab blockers.
        new Handler().postDelayed(() -> resetTabTouchListeners(), 1000);
        // The page the user is on receives the real pos and the other two receive -1. For example,
        // picking item 5 on tab 2 calls page 2 with 5 and pages 0 and 1 with -1; any tab other
        // than 1 or 2 treats page 0 as the source.
        int currentTab = viewPager.getCurrentItem();
        if (currentTab == 1) {
            if (page1 instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) page1).onMusicClick(musicModel, pos);
            }
            if (page2 instanceof MusicChangeFragment) {
                ((MusicChangeFragment) page2).onSongSelected(musicModel, -1);
            }
            if (page0 instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) page0).onMusicClick(musicModel, -1);
            }
        } else if (currentTab == 2) {
            if (page2 instanceof MusicChangeFragment) {
                ((MusicChangeFragment) page2).onSongSelected(musicModel, pos);
            }
            if (page1 instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) page1).onMusicClick(musicModel, -1);
            }
            if (page0 instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) page0).onMusicClick(musicModel, -1);
            }
        } else {
            if (page0 instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) page0).onMusicClick(musicModel, pos);
            }
            if (page2 instanceof MusicChangeFragment) {
                ((MusicChangeFragment) page2).onSongSelected(musicModel, -1);
            }
            if (page1 instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) page1).onMusicClick(musicModel, -1);
            }
        }
    }

    /**
     * Undoes onMusicSelected's lock: swiping comes back on, and a null touch listener lets tab
     * taps through again.
     */
    private void resetTabTouchListeners() {
        viewPager.setUserInputEnabled(true);
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(null);
        }
    }

    /**
     * True (processing done) hides the overlay; false shows it, and while it is visible onClick
     * drops every click.
     */
    private void setOverlayHidden(Boolean hidden) {
        if (hidden) {
            overlayView.setVisibility(View.GONE);
        } else {
            overlayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWaveformResult(MusicModel model, com.btech.amplituda.AmplitudaResult<String> data) {
        // After the result is passed on, search mode is closed before popBackStack() is called on the
        // fragment manager.
        listener.onMusicAmplitudeReady(model, data);
        setSearchMode(false);
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * The parameter shadows the field of the same name; this only toggles the icon and leaves the
     * search state unchanged.
     */
    public void setSearchIconVisible(boolean searchMode) {
        if (searchMode) {
            searchIcon.setVisibility(View.VISIBLE);
        } else {
            searchIcon.setVisibility(View.GONE);
        }
    }

    /**
     * On tab 2 the query goes to the album page's filterSongs; on tabs 0 and 1 it goes to page 1's
     * searchMusic, not to page 0. The returned count then decides noFileText.
     */
    public final void applySearchFilter(String text) {
        if (!searchMode) {
            return;
        }
        // Reset first, so a missing page leaves the count at 0 and noFileText is shown.
        searchResultCount = 0;
        if (viewPager.getCurrentItem() == 2) {
            Fragment fragment = getFragmentAt(2);
            if (fragment instanceof MusicChangeFragment) {
                searchResultCount = ((MusicChangeFragment) fragment).filterSongs(text);
            }
        } else {
            Fragment fragment = getFragmentAt(1);
            if (fragment instanceof MusicChangeFragment3) {
                searchResultCount = ((MusicChangeFragment3) fragment).searchMusic(text);
            }
        }
        requireActivity().runOnUiThread(() -> updateNoFileVisibility());
    }

    private void updateNoFileVisibility() {
        if (searchResultCount > 0) {
            noFileText.setVisibility(View.GONE);
        } else {
            noFileText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps positions 0, 1 and 2 to the library, songs and albums titles; any other position leaves
     * the tab without text.
     */
    private void setTabTitle(TabLayout.Tab tab, int position) {
        if (position != 0) {
            if (position != 1) {
                if (position == 2) {
                    tab.setText(requireContext().getResources().getString(R.string.albums_song));
                }
            } else {
                tab.setText(requireContext().getResources().getString(R.string.songs));
            }
        } else {
            tab.setText(requireContext().getResources().getString(R.string.music_change_library));
        }
    }

    /**
     * Uses requireView, so it can run only once this fragment's view exists; the ad is placed in
     * the fl_banner_ads container with an adaptive size for the activity.
     */
    public final void setupBannerAds() {
        BannerAd.BannerAdBuilder builder = new BannerAd.BannerAdBuilder(requireContext());
        builder.container = requireView().findViewById(R.id.fl_banner_ads);
        builder.adUnitId = getString(R.string.admob_banner_ad);
        builder.adSize = BannerAd.getAdaptiveBannerSize(requireActivity());
        new BannerAd(builder).load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With ADJUST_PAN the window pans to keep the focused search field visible instead of
        // resizing around the keyboard.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onProcessingStateChanged(Boolean isDone) {
        // Callbacks can arrive after the fragment is detached, where requireActivity would throw.
        if (!isAdded()) {
            return;
        }
        requireActivity().runOnUiThread(() -> setOverlayHidden(isDone));
    }

    /**
     * Returns false after closing search. On the album page it returns that page's handleBack
     * result, and in every other case true, including before the pager is set up.
     */
    public boolean handleBackPress() {
        if (searchMode) {
            setSearchMode(false);
            return false;
        }
        if (this.viewPager == null) {
            return true;
        }
        if (this.viewPager.getCurrentItem() == 2) {
            Fragment fragment = getFragmentAt(2);
            if (fragment instanceof MusicChangeFragment) {
                return ((MusicChangeFragment) fragment).handleBack();
            }
        }
        return true;
    }

    public final void showAlbumTab(View view) {
        setSearchIconVisible(false);
        // The search icon is hidden here because only the songs page shows it.
        this.viewPager.setCurrentItem(2);
    }

    public final void showLibraryTab(View view) {
        setSearchIconVisible(false);
        this.viewPager.setCurrentItem(0);
    }

    public final void showSongTab(View view) {
        // The album page's handleBack runs each time the songs tab is shown; this tab alone makes
        // the search icon visible.
        Fragment fragment = getFragmentAt(2);
        if (fragment instanceof MusicChangeFragment) {
            ((MusicChangeFragment) fragment).handleBack();
        }
        setSearchIconVisible(true);
        this.viewPager.setCurrentItem(1);
    }

    public void setSearchMode(boolean searchMode) {
        if (searchMode) {
            searchIcon.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            searchEdit.setSelectAllOnFocus(true);
            // The search key only hides the keyboard, because filtering already happens on every
            // text change.
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ((InputMethodManager) EditorFragment.this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(EditorFragment.this.requireView().getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            });
            // Each entry into search mode replaces the previous watcher on the field.
            if (searchWatcher != null) {
                searchEdit.removeTextChangedListener(searchWatcher);
            }
            // Only onTextChanged acts; each change re-filters the current page through
            // applySearchFilter.
            searchWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    applySearchFilter(s.toString());
                }
            };
            searchEdit.addTextChangedListener(searchWatcher);
            // Focus is requested before showSoftInput, since SHOW_IMPLICIT targets the focused
            // field.
            searchEdit.requestFocus();
            Context context = requireActivity();
            requireContext();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        } else if (this.searchMode) {
            searchIcon.setVisibility(View.VISIBLE);
            // Clearing the text fires the watcher while searchMode is still true, so
            // applySearchFilter runs with an empty query before the explicit resets below.
            searchEdit.setText("");
            // Both pages are reset explicitly, because the watcher-driven filter touched only the
            // page that was current.
            Fragment fragment = getFragmentAt(2);
            if (fragment instanceof MusicChangeFragment) {
                ((MusicChangeFragment) fragment).filterSongs("");
            }
            Fragment fragment2 = getFragmentAt(1);
            if (fragment2 instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) fragment2).searchMusic("");
            }
            searchBar.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            Context context = requireContext();
            requireActivity();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(requireView().getWindowToken(), 0);
        }
        // Assigned last, so during the exit branch searchMode is still true and the watcher's
        // applySearchFilter call is not skipped.
        this.searchMode = searchMode;
    }

    @Override
    public void onStopped() {
        // Tab 1 resets page 1's selection; tabs 0 and 2 both reset the album page, then the
        // overlay is hidden.
        if (viewPager.getCurrentItem() == 1) {
            Fragment fragment = getFragmentAt(1);
            if (fragment instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) fragment).resetSelection();
            }
        } else {
            Fragment fragment = getFragmentAt(2);
            if (fragment instanceof MusicChangeFragment) {
                ((MusicChangeFragment) fragment).resetSelection();
            }
        }
        requireActivity().runOnUiThread(() -> hideOverlay());
    }

    private void hideOverlay() {
        overlayView.setVisibility(View.GONE);
    }

    // ViewPager2's fragment adapter tags its pages "f" + position
    public final Fragment getFragmentAt(int position) {
        // Returns null for a page that has not been created yet, and every caller guards with
        // instanceof, which is false for null.
        return getChildFragmentManager().findFragmentByTag("f" + position);
    }

    @Override
    public void onClick(View v) {
        // A click is dropped while the overlay is visible, or when ClickGuard flags it
        // as a fast repeat.
        if (this.overlayView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        // Only the back button and the search icon act; a click from any other view is ignored.
        if (viewId != R.id.iv_music_change_back_btn) {
            if (viewId == R.id.iv_search_songs) {
                setSearchMode(true);
                return;
            }
            return;
        }
        // The back button goes through the activity's back handling rather than popping this
        // fragment directly.
        requireActivity().onBackPressed();
    }

    public void setListener(MusicAmplitudeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCutConfirmed(MusicModel model, com.btech.amplituda.AmplitudaResult<String> data) {
        // The cut result goes to the page that is showing: tab 1 calls page 1's onMusicCut, and
        // tabs 0 and 2 call the album page's onCutSaved.
        if (viewPager.getCurrentItem() == 1) {
            Fragment fragment = getFragmentAt(1);
            if (fragment instanceof MusicChangeFragment3) {
                ((MusicChangeFragment3) fragment).onMusicCut(model, data);
            }
        } else {
            Fragment fragment = getFragmentAt(2);
            if (fragment instanceof MusicChangeFragment) {
                ((MusicChangeFragment) fragment).onCutSaved(model, data);
            }
        }
    }
}
