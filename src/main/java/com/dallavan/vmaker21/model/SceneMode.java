/*
 * Holds one scene of a video layout: a grid of gridX by gridY cells, the number of photos it
 * takes, frame and thumbnail paths, an icon resource, an index, a duration, and the list of
 * MediaModel items placed in it. Instances move between Android components through Parcelable, and
 * the Parcel constructor must read fields in exactly the order writeToParcel writes them. copy()
 * goes through the full constructor, which builds a fresh list and fills it with each item's
 * copy(), so the copy and the source never share a list. countPhotos is derived from the grid only
 * in the two-int constructor and setGridSize. Everywhere else it is passed in or set on its own.
 */
package com.dallavan.vmaker21.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SceneMode implements Parcelable{
    /**
     * Required by the Parcelable contract and used by TemplateModel's createTypedArrayList to
     * rebuild scenes. createFromParcel delegates to the Parcel constructor and newArray allocates
     * a typed array.
     */
    public static final Creator<SceneMode> CREATOR = new Creator<SceneMode>() {
        public SceneMode createFromParcel(Parcel source) {
            return new SceneMode(source);
        }

        public SceneMode[] newArray(int size) {
            return new SceneMode[size];
        }
    };
    private final String TAG = SceneMode.class.getSimpleName();
    private int countPhotos;
    private String pathFrame;
    private String pathThumbnail = "";
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readTypedList.
     */
    private List<MediaModel> mediaModels = new ArrayList<>();
    /**
     * Default values, kept by constructors that do not assign these fields, such as the
     * no-argument, grid-only, seven-argument and eight-argument ones.
     */
    private int sceneIndex = 1;
    private int duration = 4;
    private int gridX;
    private int gridY;
    private String name;
    private int resIcon = 0;

    public SceneMode() {
    }

    /**
     * Derives the photo count from the grid: gridX 2 and gridY 3 give countPhotos 6. name and
     * pathFrame stay null, and pathThumbnail keeps its empty-string default.
     */
    public SceneMode(int gridX, int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.countPhotos = gridX * gridY;
    }

    public SceneMode(int gridX, int gridY, String name, int countPhotos, String path, String pathThumbnail,
                     int resIcon) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.name = name;
        this.countPhotos = countPhotos;
        this.pathFrame = path;
        this.pathThumbnail = pathThumbnail;
        this.resIcon = resIcon;
    }

    /**
     * Takes its own list: each incoming item is replaced by the result of its copy(), so later
     * changes to the caller's list do not reach this scene. mediaModels must not be null, since
     * iterating null throws.
     */
    public SceneMode(int gridX, int gridY, String name, int countPhotos, String pathFrame, String pathThumbnail,
                     List<MediaModel> mediaModels, int sceneIndex, int duration, int resIcon) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.name = name;
        this.countPhotos = countPhotos;
        this.pathFrame = pathFrame;
        this.pathThumbnail = pathThumbnail;
        this.sceneIndex = sceneIndex;
        this.duration = duration;
        this.resIcon = resIcon;

        this.mediaModels = new ArrayList<>();
        for(MediaModel mediaModel : mediaModels){
            MediaModel copyMediaModel = mediaModel.copy();
            this.mediaModels.add(copyMediaModel);
        }

    }

    // Grid dimensions are taken in (gridY, gridX) order here.
    public SceneMode(int gridY, int gridX, String name, int countPhotos, String pathFrame,
                     List<MediaModel> mediaModels, String pathThumbnail, int resIcon) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.name = name;
        this.countPhotos = countPhotos;
        this.pathFrame = pathFrame;
        this.pathThumbnail = pathThumbnail;
        this.resIcon = resIcon;

        this.mediaModels = new ArrayList<>();
        for(MediaModel mediaModel : mediaModels){
            MediaModel copyMediaModel = mediaModel.copy();
            this.mediaModels.add(copyMediaModel);
        }

    }

    /**
     * Reads fields in the same order writeToParcel writes them. Reordering either side without the
     * other misreads every later field.
     */
    public SceneMode(Parcel in) {
        gridX = in.readInt();
        gridY = in.readInt();
        name = in.readString();
        countPhotos = in.readInt();
        pathFrame = in.readString();
        pathThumbnail = in.readString();
        sceneIndex = in.readInt();
        duration = in.readInt();
        resIcon = in.readInt();
        // Fills the list created by the field initializer, which runs before this constructor
        // body.
        in.readTypedList(mediaModels, MediaModel.CREATOR);
    }

    /**
     * Sets only timing and grid. countPhotos stays 0 and mediaModels stays empty.
     */
    public SceneMode(int duration, int gridX, int gridY, int sceneIndex) {
        this.duration = duration;
        this.gridX = gridX;
        this.gridY = gridY;
        this.sceneIndex = sceneIndex;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gridX);
        dest.writeInt(this.gridY);
        dest.writeString(this.name);
        dest.writeInt(this.countPhotos);
        dest.writeString(this.pathFrame);
        dest.writeString(this.pathThumbnail);
        dest.writeInt(this.sceneIndex);
        dest.writeInt(this.duration);
        dest.writeInt(this.resIcon);
        // Written last, matching the final readTypedList in the Parcel constructor.
        dest.writeTypedList(this.mediaModels);
    }

    /**
     * Keeps countPhotos equal to gridX * gridY, unlike setGridX and setGridY, which change one
     * side only.
     */
    public void setGridSize(int gridX, int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.countPhotos = gridX * gridY;
    }

    /**
     * Passes the grid as (gridX, gridY) to the ten-argument constructor. The eight-argument one
     * expects (gridY, gridX), so switching constructors here would transpose the grid.
     */
    public SceneMode copy(){
        return new SceneMode(
                this.gridX,
                this.gridY,
                this.name,
                this.countPhotos,
                this.pathFrame,
                this.pathThumbnail,
                this.mediaModels,
                this.sceneIndex,
                this.duration,
                this.resIcon
        );
    }

    public int getCountPhotos() {
        return countPhotos;
    }

    public int getDuration() {
        return duration;
    }

    public int getGridX() {
        return gridX;
    }

    public int describeContents() {
        return 0;
    }

    public int getGridY() {
        return gridY;
    }

    /**
     * Returns the live list, so callers that modify it modify this scene.
     */
    public List<MediaModel> getMediaModels() {
        return mediaModels;
    }

    public String getName() {
        return name;
    }

    public String getPathFrame() {
        return pathFrame;
    }

    public String getPathThumbnail() {
        return pathThumbnail;
    }

    public int getResIcon() {
        return resIcon;
    }

    public int getSceneIndex() {
        return sceneIndex;
    }

    public void setCountPhotos(int countPhotos) {
        this.countPhotos = countPhotos;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGridX(int gridX) {
        this.gridX = gridX;
    }

    public void setGridY(int gridY) {
        this.gridY = gridY;
    }

    /**
     * Stores the caller's list without copying, unlike the list-taking constructors.
     */
    public void setMediaModels(List<MediaModel> mediaModels) {
        this.mediaModels = mediaModels;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPathFrame(String pathFrame) {
        this.pathFrame = pathFrame;
    }

    public void setPathThumbnail(String pathThumbnail) {
        this.pathThumbnail = pathThumbnail;
    }

    public void setResIcon(int resIcon) {
        this.resIcon = resIcon;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }
}
