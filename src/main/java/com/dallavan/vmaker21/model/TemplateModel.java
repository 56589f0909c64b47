/*
 * Describes a video template: its title and description, the .mov file it uses, how many pictures
 * it takes, its SceneMode scenes, its music, a background value and a reward-ads flag. The main
 * constructor derives the local download paths from the theme download directory, and the remote
 * thumbnail and preview URLs from the title. Templates travel between Android components as
 * Parcelables. The Parcel constructor reads fields in the order writeToParcel writes them, with
 * the scenes carried by SceneMode's own Parcelable code.
 */
package com.dallavan.vmaker21.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.media2.StorageUtils;

public class TemplateModel extends BaseModel{
    /**
     * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor
     * and newArray allocates a typed array.
     */
    public static final Parcelable.Creator<TemplateModel> CREATOR = new Parcelable.Creator<TemplateModel>() {
        public TemplateModel createFromParcel(Parcel source) {
            return new TemplateModel(source);
        }

        public TemplateModel[] newArray(int size) {
            return new TemplateModel[size];
        }
    };
    public int type = 0;
    public String title;
    public String movName;
    public String pathFile;
    public String pathFileTemp;
    public String folderName;
    public int maxPic;
    /**
     * Starts empty, but both constructors replace it: the main one with the caller's list and the
     * Parcel one with a newly created list.
     */
    public List<SceneMode> sceneModes = new ArrayList<>();
    public String nameMusic;
    public String content;
    public String pathMusic;
    public String urlThumbnail;
    public String urlVideoPreview;
    public int backgroundModel;
    public boolean rewardAds;

    public TemplateModel(Context mContext, int type, String title, String content, String movName,
                         String folderName, int maxPic, List<SceneMode> sceneModes, String nameMusic,
                         String pathMusic, int background, boolean rewardAds) {
        this.type = type;
        this.title = title;
        this.movName = movName;
        this.folderName = folderName;
        // Removes space characters from the file name only: movName "My Theme.mov" gives
        // "MyTheme.mov" for pathFile and "temp_MyTheme.mov" for pathFileTemp. movName itself keeps
        // its spaces, and a null movName throws here.
        String mov = movName.replaceAll(" ", "");
        this.pathFile = StorageUtils.getThemeDownloadDir(mContext) + mov;
        // Both paths share one directory and differ only by the temp_ prefix, so the temporary and
        // final files sit side by side.
        this.pathFileTemp = StorageUtils.getThemeDownloadDir(mContext) + "temp_" + mov;
        this.maxPic = maxPic;
        // Stores the caller's list as is, so later changes to that list show in this template.
        this.sceneModes = sceneModes;
        this.content = content;
        this.nameMusic = nameMusic;
        this.pathMusic = pathMusic;
        // Thumbnail and preview URLs are built from the raw title with no escaping. A title T
        // gives thumb/T.jpg and vid/T.mp4 under this base, and any spaces in the title stay in the
        // URL.
        String sourceLink = "https://storage.example/data/ss_pro/vid_templates/";
        this.urlThumbnail = sourceLink + "thumb/" + title + ".jpg";
        this.urlVideoPreview = sourceLink + "vid/" + title + ".mp4";
        this.backgroundModel = background;
        this.rewardAds = rewardAds;
    }

    public TemplateModel(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.movName = in.readString();
        this.pathFile = in.readString();
        this.pathFileTemp = in.readString();
        this.folderName = in.readString();
        this.maxPic = in.readInt();
        // createTypedArrayList builds a new list through SceneMode.CREATOR, matching
        // writeTypedList in writeToParcel.
        this.sceneModes = in.createTypedArrayList(SceneMode.CREATOR);
        this.nameMusic = in.readString();
        this.content = in.readString();
        this.pathMusic = in.readString();
        this.urlThumbnail = in.readString();
        this.urlVideoPreview = in.readString();
        this.backgroundModel = in.readInt();
        // The flag travels as a byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        this.rewardAds = in.readByte() != (byte) 0;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order must stay identical to the Parcel constructor. A new field has to be added at
     * the same position on both sides.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.movName);
        dest.writeString(this.pathFile);
        dest.writeString(this.pathFileTemp);
        dest.writeString(this.folderName);
        dest.writeInt(this.maxPic);
        dest.writeTypedList(this.sceneModes);
        dest.writeString(this.nameMusic);
        dest.writeString(this.content);
        dest.writeString(this.pathMusic);
        dest.writeString(this.urlThumbnail);
        dest.writeString(this.urlVideoPreview);
        dest.writeInt(this.backgroundModel);
        dest.writeByte((byte) (this.rewardAds ? 1 : 0));
    }

    public int getBackgroundModel() {
        return this.backgroundModel;
    }

    public String getContent() {
        return this.content;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public int getMaxPic() {
        return this.maxPic;
    }

    public String getMovName() {
        return this.movName;
    }

    public String getNameMusic() {
        return this.nameMusic;
    }

    public String getPathFile() {
        return this.pathFile;
    }

    public String getPathFileTemp() {
        return this.pathFileTemp;
    }

    public String getPathMusic() {
        return this.pathMusic;
    }

    public List<SceneMode> getSceneModes() {
        return this.sceneModes;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public String getUrlThumbnail() {
        return this.urlThumbnail;
    }

    public String getUrlVideoPreview() {
        return this.urlVideoPreview;
    }

    public boolean isRewardAds() {
        return rewardAds;
    }

    public void setRewardAds(boolean rewardAds) {
        this.rewardAds = rewardAds;
    }

    public void setBackgroundModel(int backgroundModel) {
        this.backgroundModel = backgroundModel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setMaxPic(int maxPic) {
        this.maxPic = maxPic;
    }

    public void setMovName(String movName) {
        this.movName = movName;
    }

    public void setNameMusic(String nameMusic) {
        this.nameMusic = nameMusic;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }

    public void setPathFileTemp(String pathFileTemp) {
        this.pathFileTemp = pathFileTemp;
    }

    public void setPathMusic(String pathMusic) {
        this.pathMusic = pathMusic;
    }

    public void setSceneModes(List<SceneMode> sceneModes) {
        this.sceneModes = sceneModes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrlThumbnail(String urlThumbnail) {
        this.urlThumbnail = urlThumbnail;
    }

    public void setUrlVideoPreview(String urlVideoPreview) {
        this.urlVideoPreview = urlVideoPreview;
    }
}
