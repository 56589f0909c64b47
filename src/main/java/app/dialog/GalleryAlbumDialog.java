/*
 * Lists gallery albums so the user can pick one. newInstance stores the listener, the current
 * album title, a map from folder name to items and the full item list as fields. loadData turns
 * these into SelectableItem rows through loadAlbums and shows them in a vertical RecyclerView
 * backed by AlbumAdapter. Choosing a row dismisses the sheet and passes the item to the listener,
 * and onDestroy empties the album list.
 */
package app.dialog;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.vmaker21.model.GalleryModel;
import com.bstech.slideshow.videomaker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapters.AlbumAdapter;
import app.media2.GalleryLoader;
import app.model.SelectableItem;
import app.ui.base.CustomBottomSheetDialog;

public class GalleryAlbumDialog extends CustomBottomSheetDialog implements AlbumAdapter.AlbumListener {

    public interface GalleryAlbumListener {
        void onAlbumSelected(SelectableItem itemSelected);
    }

    public GalleryAlbumListener listener;

    public RecyclerView recyclerView;
    /**
     * Passed to AlbumAdapter in loadData. A later loadData clears and refills it in place.
     */
    public List<SelectableItem> albums;
    public AlbumAdapter adapter;
    public List<GalleryModel> galleryModels;
    public Map<String, List<GalleryModel>> albumMap;
    /**
     * Compared against each folder name and the localized "all" string to decide which row starts
     * selected. It must not be null, since loadAlbums calls equals on it.
     */
    public String selectedAlbumTitle = "";

    public static GalleryAlbumDialog newInstance(
            GalleryAlbumListener mOnDialogGalleryAlbumListener,
            String titleAlbumSelected,
            Map<String, List<GalleryModel>> listMap,
            List<GalleryModel> galleryModels
    ) {
        GalleryAlbumDialog fragment = new GalleryAlbumDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.listener = mOnDialogGalleryAlbumListener;
        fragment.selectedAlbumTitle = titleAlbumSelected;
        fragment.albumMap = listMap;
        fragment.galleryModels = galleryModels;
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearAlbums();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_gallery_album;
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) findChildView(R.id.rv_album);
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void loadData() {
        // A repeat call reuses the existing list, so rows are not doubled. Null inputs become
        // empty collections before loadAlbums reads them.
        if (albums != null) {
            albums.clear();
        } else {
            albums = new ArrayList<>();
        }
        if (galleryModels == null) {
            galleryModels = new ArrayList<>();
        }
        if (albumMap == null) {
            albumMap = new HashMap<>();
        }
        loadAlbums();
        adapter = new AlbumAdapter(requireContext(), albums, this);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public final void loadAlbums() {
        // Nothing is added unless GalleryLoader.allItems is loaded and galleryModels has at least
        // one item. The first row is then the "all" album: its icon and id come from the first
        // gallery model, and its count is the size of galleryModels.
        if (GalleryLoader.allItems != null && galleryModels != null && galleryModels.size() > 0) {
            GalleryModel galleryModel = galleryModels.get(0);
            if (selectedAlbumTitle.equals(getString(R.string.all))) {
                albums.add(new SelectableItem(
                    galleryModel.getPath(),
                    galleryModels.size(),
                    galleryModel.getId(),
                    getString(R.string.all),
                    true));
            } else {
                albums.add(new SelectableItem(
                    galleryModel.getPath(),
                    galleryModels.size(),
                    galleryModel.getId(),
                    getString(R.string.all),
                    false));
            }

            // Adds one row per element of allItems whose folder is not "all", so a folder shared
            // by several items gets several rows. For example, items in folders A, A and B give
            // two A rows and one B row. The count and icon come from albumMap's list for that
            // folder, and thumbId comes from the current item. A folder missing from albumMap
            // still gets a row, left with SelectableItem's default fields.
            for (GalleryModel galleryModel1 : GalleryLoader.allItems) {
                String title = galleryModel1.getFolderName();
                if (!title.equals(getString(R.string.all))) {
                    SelectableItem selectableItem = new SelectableItem();
                    if (albumMap != null && albumMap.get(title) != null) {
                        selectableItem.total = albumMap.get(title).size();
                        selectableItem.iconPath = albumMap.get(title).get(0).getPath();
                        selectableItem.title = title;
                        selectableItem.thumbId = galleryModel1.getId();
                        if (selectedAlbumTitle.equals(title)) {
                            selectableItem.selected = true;
                        }
                    }
                    albums.add(selectableItem);
                }
            }
        }
    }

    public final void clearAlbums() {
        if (albums != null) {
            albums.clear();
        }
    }

    @Override
    public void onAlbumSelected(SelectableItem album) {
        if (listener != null) {
            this.dismiss();
            listener.onAlbumSelected(album);
        }
    }

}
