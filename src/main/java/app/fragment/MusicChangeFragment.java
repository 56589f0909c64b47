/*
 * Shows the device's music albums in a grid, loading them off the main thread, and swaps to a song
 * list when an album is tapped. Opening an album shows and resets the search icon of an
 * EditorFragment, looked up in container_preview and then container_maker. handleBack hides that
 * icon again. Choosing a song opens it in MusicCutFragment2 inside music_change_container, or
 * hands it to the one already there. selectedPosition stops a repeat tap from reopening the same
 * song. A saved cut reaches the MusicCutCallback through onCutSaved, which also closes this
 * fragment.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.model.MusicModel;
import com.bstech.slideshow.videomaker.R;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import adapters.AlbumAdapter2;
import adapters.MusicChangeAdapter;

import app.ui.base.BaseFragment;

import app.callback.MusicListCallback;

import app.model.MusicAlbum;

import app.media2.GlobalToast;
import app.media2.MusicLoader;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class MusicChangeFragment extends BaseFragment implements View.OnClickListener, MusicListCallback, AlbumAdapter2.OnAlbumListener {
  public String TAG = MusicChangeFragment.class.getSimpleName();
  /**
   * Receives saved cuts in onCutSaved; set by newInstance or setCallback.
   */
  public MusicCutCallback stickerListener;
  public MusicChangeAdapter.MusicSelectListener musicListener;
  /**
   * Passed to every MusicCutFragment2 that onSongSelected creates.
   */
  public MusicCutFragment2.MusicCutListener musicCutListener;

  public RecyclerView albumsRecycler, songsRecycler;
  public AlbumAdapter2 albumAdapter;
  public List<MusicAlbum> albums;
  public MusicChangeAdapter songAdapter;
  public List<MusicModel> songs;
  public View loadingView;
  /**
   * Kept so onDestroyView can stop a pending load; onAlbumsLoaded would otherwise touch
   * loadingView and the adapters after the view is gone.
   */
  public Disposable disposable;
  public TextView tvPlease;
  public TextView tvNoFile;
  /**
   * -1 means nothing open. A repeat tap on the same position is ignored, and filtering, opening an
   * album and resetSelection all clear it.
   */
  public int selectedPosition = -1;

  public static MusicChangeFragment newInstance(MusicCutCallback mCallback, MusicCutFragment2.MusicCutListener musicCutListener, MusicChangeAdapter.MusicSelectListener musicListener) {
    MusicChangeFragment fragment = new MusicChangeFragment();
    fragment.stickerListener = mCallback;
    fragment.musicCutListener = musicCutListener;
    fragment.musicListener = musicListener;
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_music_change_albums, container, false);
  }

  @Override
  public void onDestroyView() {
    if (disposable != null) {
      disposable.dispose();
    }
    super.onDestroyView();
  }

  @Override
  public void initViews(View view) {
    loadingView = view.findViewById(R.id.avi);
    tvPlease = view.findViewById(R.id.tv_please);
    tvNoFile = view.findViewById(R.id.tv_no_file);
  }

  @Override
  public void initListeners(View view) {

  }

  @Override
  public void loadData(View view) {
    albums = new ArrayList<>();
    songs = new ArrayList<>();
    // Both recyclers are looked up here rather than in initViews, so handleBack and onAlbumClick
    // need loadData to have run.
    albumsRecycler = view.findViewById(R.id.rcv_music_change_albums);
    albumAdapter = new AlbumAdapter2(requireContext(), albums, this);
    GridLayoutManager llm = new GridLayoutManager(getContext(), 2);
    albumsRecycler.setLayoutManager(llm);
    albumsRecycler.setAdapter(albumAdapter);

    songsRecycler = view.findViewById(R.id.rv_songs_of_album);
    songAdapter = new MusicChangeAdapter(requireContext(), songs, musicListener);
    LinearLayoutManager llm2 = new LinearLayoutManager(getContext());
    songsRecycler.setLayoutManager(llm2);
    songsRecycler.setAdapter(songAdapter);

    // hide the keyboard when the song list scroll state changes
    songsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs on every scroll state change, including when scrolling stops.
        imm.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
      }
    });
    //load albums in the background and show them on the main thread
    disposable = Observable.fromCallable(MusicChangeFragment.this::loadAlbums)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MusicChangeFragment.this::onAlbumsLoaded, throwable -> onAlbumsLoaded(new ArrayList<>()));
  }

  /**
   * Runs on the io scheduler; requireActivity throws if the fragment is no longer attached when it
   * runs.
   */
  private List loadAlbums() throws Exception {
    return MusicLoader.loadAlbums(requireActivity());
  }


  @Override
  public void onMusicListLoaded(List<MusicModel> musicModels) {

  }

  @Override
  public void onAlbumsLoaded(List<MusicAlbum> albumModels) {
    loadingView.setVisibility(View.GONE);
    tvPlease.setVisibility(View.GONE);
    albums.clear();
    albums.addAll(albumModels);
    albumAdapter.notifyDataSetChanged();
    // INVISIBLE rather than GONE keeps tvNoFile's layout space when albums exist.
    if (albumModels.size() <= 0) {
      tvNoFile.setVisibility(View.VISIBLE);
    } else {
      tvNoFile.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Clears the selection because positions shift after filtering, and returns the size of songs
   * once the adapter has filtered.
   */
  public int filterSongs(String s) {
    selectedPosition = -1;
    songAdapter.filter(s);
    return songs.size();
  }

  @Override
  public void onClick(View view) {
    view.getId();
  }

  /**
   * Handles a back press: if the song list is showing, goes back to the album list and
   * hides the search icon of {@link EditorFragment}.
   *
   * @return false if the back press was handled here, true otherwise
   */
  public boolean handleBack() {
    //in song list, go back to album list
    if (songsRecycler.getVisibility() == View.VISIBLE) {
      // container_preview is checked first; container_maker only when container_preview holds
      // anything other than an EditorFragment.
      songsRecycler.setVisibility(View.GONE);
      albumsRecycler.setVisibility(View.VISIBLE);
      Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_preview);
      if (fragment instanceof EditorFragment) {
        EditorFragment musicFragment = (EditorFragment) fragment;
        musicFragment.setSearchIconVisible(false);
      } else {
        fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_maker);
        if (fragment instanceof EditorFragment) {
          EditorFragment musicFragment = (EditorFragment) fragment;
          musicFragment.setSearchIconVisible(false);
        }
      }
      return false;
    }
    return true;
  }


  @Override
  public void onAlbumClick(MusicAlbum musicAlbumModel) {
    // Clears the selection and fills both songs and the adapter's getAllMusic list with the
    // album's songs, so both lists start from the same album.
    selectedPosition = -1;
    if (songs == null) {
      songs = new ArrayList<>();
    } else {
      songs.clear();
    }
    songs.addAll(musicAlbumModel.getSongs());
    songAdapter.getAllMusic().clear();
    songAdapter.getAllMusic().addAll(musicAlbumModel.getSongs());
    songAdapter.notifyDataSetChanged();
    songsRecycler.setVisibility(View.VISIBLE);
    // The editor shows its search icon with search mode off, using the same container_preview then
    // container_maker lookup.
    Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_preview);
    if (fragment instanceof EditorFragment) {
      EditorFragment musicFragment = (EditorFragment) fragment;
      musicFragment.setSearchIconVisible(true);
      musicFragment.setSearchMode(false);
    } else {
      fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_maker);
      if (fragment instanceof EditorFragment) {
        EditorFragment musicFragment = (EditorFragment) fragment;
        musicFragment.setSearchIconVisible(true);
        musicFragment.setSearchMode(false);
      }
    }
    albumsRecycler.setVisibility(View.GONE);
  }

  public void onSongSelected(MusicModel musicModel, int pos) {
    // Online entries are not opened for cutting and only clear the selection; a zero duration is
    // reported as a corrupted song.
    if (musicModel.isOnline()) {
      selectedPosition = -1;
      return;
    }
    if (musicModel.getDuration() == 0) {
      GlobalToast.showResText(requireContext(), R.string.corrupted_song);
      return;
    }
    // A repeat tap on the open song does nothing; pos -1 is stored and stops here, acting as a
    // deselect.
    if (selectedPosition == pos) {
      return;
    }
    selectedPosition = pos;
    if (pos == -1) {
      return;
    }

    // This lookup uses the parent fragment's manager, so the fragment must be nested, or
    // requireParentFragment throws IllegalStateException.
    Fragment fragment = requireParentFragment().getParentFragmentManager().findFragmentById(R.id.container_preview);
    if (fragment instanceof EditorFragment) {
      EditorFragment musicFragment = (EditorFragment) fragment;
      musicFragment.setSearchMode(false);
    } else {
      fragment = requireParentFragment().getParentFragmentManager().findFragmentById(R.id.container_maker);
      if (fragment instanceof EditorFragment) {
        EditorFragment musicFragment = (EditorFragment) fragment;
        musicFragment.setSearchMode(false);
      }
    }


    // An open MusicCutFragment2 is reused with the new song; otherwise a new one replaces whatever
    // the container holds.
    fragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.music_change_container);

    if (fragment instanceof MusicCutFragment2) {
      ((MusicCutFragment2) fragment).setMusicModel(musicModel);
    } else {
      replaceFragmentWithAnimation(MusicCutFragment2.newInstance(musicModel, musicCutListener), R.id.music_change_container);
    }
  }

  /**
   * stickerListener must be set before a cut is saved; the waveform data is forwarded unchanged
   * before popping.
   */
  public void onCutSaved(MusicModel model, com.btech.amplituda.AmplitudaResult<String> wavedata) {
    stickerListener.onCutRequested(model, wavedata);
    requireActivity().getSupportFragmentManager().popBackStack();
  }

  public void setCallback(MusicCutCallback mCallback) {
    stickerListener = mCallback;
  }

  /**
   * Lets the next tap on the previously opened position go through.
   */
  public void resetSelection() {
    selectedPosition = -1;
  }

  /**
   * Receives a saved music cut together with its waveform data.
   */
  public interface MusicCutCallback {

    void onCutRequested(MusicModel cutEffect, com.btech.amplituda.AmplitudaResult<String> wavedata);

  }
}
