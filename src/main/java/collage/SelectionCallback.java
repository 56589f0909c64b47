package collage;

/**
 * Told by CollageView when the photos it was given by setPhoto, setPhotos or loadMedia are all
 * loaded into their cells.
 */
public interface SelectionCallback {
    void onLoaded();
}
