/*
 * Describes one media entry for a video project: its path, media kind, duration, grid size, image
 * and scene indexes, and the transition index. Kinds are stored as the int values of MediaType.
 * The grid-based constructors ask DWNativeMediaMuxer to pick a transition for the grid size. The
 * path-and-kind constructor, the Parcel constructor and copy either leave the stored transition as
 * it is or keep its default.
 */
package com.dallavan.vmaker21.model;

import android.os.Parcel;
import android.os.Parcelable;

import dw.nativemedia.DWNativeMediaMuxer;

public class MediaModel implements Parcelable {
  private final String TAG = "MediaModel";

  private int id;
  private String path;
  /**
   * type holds MediaType's int value, not the enum, and starts as IMAGE (0).
   */
  private int type = MediaType.IMAGE.getValue();
  private float duration;
  private int gridX;
  private int gridY;
  private int imgIndx;
  /**
   * Stays -1 unless a grid constructor or setTransitionIndx sets it.
   */
  private int transitionIndx = -1;
  private int sceneIndex;

  public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
    @Override
    public MediaModel createFromParcel(Parcel source) {
      return new MediaModel(source);
    }

    @Override
    public MediaModel[] newArray(int size) {
      return new MediaModel[size];
    }
  };

  public MediaModel() {
    super();
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(path);
    parcel.writeInt(transitionIndx);
    parcel.writeInt(id);
    parcel.writeInt(type);
    parcel.writeInt(gridX);
    parcel.writeInt(gridY);
    parcel.writeInt(imgIndx);
    parcel.writeFloat(duration);
    parcel.writeInt(sceneIndex);
  }

  /**
   * Leaves the grid at 0 × 0 and transitionIndx at -1, since no transition is picked here.
   */
  public MediaModel(String path, MediaType type) {
    super();
    this.path = path;
    this.type = MediaType.toInt(type);
  }

  public MediaModel(String path, int gridX, int gridY) {
    // Defaults the kind to IMAGE and still picks a transition for the grid.
    this(path, MediaType.IMAGE.value, gridX, gridY);
  }

  public MediaModel(String path, int type, int gridX, int gridY) {
    super();
    this.path = path;
    this.gridY = gridY;
    this.gridX = gridX;
    this.type = type;
    // The transition index comes from the native muxer for this grid size, so two entries built
    // with the same arguments can differ.
    transitionIndx = DWNativeMediaMuxer.randomTransIndex(gridX, gridY);
  }

  public MediaModel(Parcel in) {
    super();
    path = in.readString();
    transitionIndx = in.readInt();
    id = in.readInt();
    type = in.readInt();
    gridX = in.readInt();
    gridY = in.readInt();
    imgIndx = in.readInt();
    duration = in.readFloat();
    sceneIndex = in.readInt();
  }

  /**
   * Passes every field through the all-fields constructor, so the copy keeps the same
   * transitionIndx instead of picking a new one.
   */
  public MediaModel copy() {
    return new MediaModel(duration, gridX, imgIndx, sceneIndex, gridY, path, transitionIndx, id, type);
  }

  /**
   * The parameter order is not the field order: gridY comes after sceneIndex, and the id comes
   * before type.
   */
  public MediaModel(float duration, int gridX, int imgIndx, int sceneIndex, int gridY, String path, int transitionIndx, int mediaModelID, int type) {
    super();
    this.duration = duration;
    this.gridX = gridX;
    this.imgIndx = imgIndx;
    this.sceneIndex = sceneIndex;
    this.gridY = gridY;
    this.path = path;
    this.transitionIndx = transitionIndx;
    id = mediaModelID;
    this.type = type;
  }

  public float getDuration() {
    return duration;
  }

  public int getGridX() {
    return gridX;
  }

  public int getGridY() {
    return gridY;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getId() {
    return id;
  }

  public int getImgIndx() {
    return imgIndx;
  }

  public String getPath() {
    return path;
  }

  public int getSceneIndex() {
    return sceneIndex;
  }

  public int getTransitionIndx() {
    return transitionIndx;
  }

  public int getType() {
    return type;
  }

  public void setDuration(float duration) {
    this.duration = duration;
  }

  public void setGridX(int gridX) {
    this.gridX = gridX;
  }

  public void setGridY(int gridY) {
    this.gridY = gridY;
  }

  public void setImgIndx(int imgIndx) {
    this.imgIndx = imgIndx;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setSceneIndex(int sceneIndex) {
    this.sceneIndex = sceneIndex;
  }

  public void setTransitionIndx(int transitionIndx) {
    this.transitionIndx = transitionIndx;
  }

  /**
   * Converts the enum to its int value; getType returns that int, not a MediaType.
   */
  public void setType(MediaType type) {
    this.type = MediaType.toInt(type);
  }

  /**
   * The fixed int values 0, 1 and 2 are what gets stored and parcelled, so reordering the
   * constants does not change stored data but changing their values does.
   */
  public enum MediaType {
    IMAGE(0),
    VIDEO(1),
    AUDIO(2);

    public final int value;

    MediaType(int value) {
      this.value = value;
    }

    public static int toInt(MediaType mediaType) {
      return mediaType.getValue();
    }

    public int getValue() {
      return value;
    }
  }
}
