/*
 * Describes a downloadable video theme: its name, the remote .mov URL and GIF thumbnail URL, local
 * final and temporary file paths, a download id, a status code with progress, a folder and a
 * reward-ads flag. The main constructor builds the URLs from BASE_URL and the paths from the theme
 * download directory. It then sets status according to whether the final file already exists.
 * Setters let other code update status, progress and the download id afterwards, and the
 * Parcelable pair carries every field in a fixed order.
 */
package com.dallavan.vmaker21.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.vmaker21.MyApplication;

import java.io.File;

import app.media2.StorageUtils;

public class ThemeModel extends BaseModel {
    public static final Parcelable.Creator<ThemeModel> CREATOR = new Parcelable.Creator<ThemeModel>() {
        public ThemeModel createFromParcel(Parcel source) {
            return new ThemeModel(source);
        }

        public ThemeModel[] newArray(int size) {
            return new ThemeModel[size];
        }
    };
    /**
     * Status codes are 0 followed by distinct powers of two (1, 2, 4, 8, 16). The constructor only
     * ever assigns STATUS_NONE or STATUS_DOWNLOADED.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_DOWNLOADED = 8;
    public static final int STATUS_EXTRACTED = 16;
    /**
     * Not final and read at construction time, so a new value only affects themes built
     * afterwards.
     */
    public static String BASE_URL = "https://storage.example/data/ss_pro/";
    public String name;
    public String pathFile;
    public String pathFileTemp;
    public String url;
    public String resThumbnail;
    public long idDownload;
    public int status;
    public String folder;
    public int downloadProgress;
    public boolean rewardAds = false;

    /**
     * Reads in exactly writeToParcel's order, which differs from field declaration order; name
     * comes last.
     */
    public ThemeModel(Parcel in) {
        this.pathFile = in.readString();
        this.pathFileTemp = in.readString();
        this.url = in.readString();
        this.resThumbnail = in.readString();
        this.idDownload = in.readLong();
        this.status = in.readInt();
        this.folder = in.readString();
        rewardAds = in.readByte() != 0;
        downloadProgress = in.readInt();
        this.name = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pathFile);
        dest.writeString(this.pathFileTemp);
        dest.writeString(this.url);
        dest.writeString(this.resThumbnail);
        dest.writeLong(this.idDownload);
        dest.writeInt(this.status);
        dest.writeString(this.folder);
        dest.writeByte((byte) (rewardAds ? 1 : 0));
        dest.writeInt(downloadProgress);
        dest.writeString(this.name);
    }

    /**
     * name must not be null. folder is joined to the URL without a separator: folder "f/" and name
     * "a.mov" give mov/f/a.mov and thumb/f/a.gif under BASE_URL. The idDownload int is widened
     * into the long field.
     */
    public ThemeModel(Context mContext, String name,  int idDownload, String folder, boolean rewardAds) {
        // Spaces are stripped only for the local file name; url and resThumbnail keep the name as
        // given.
        String mov = name.replaceAll(" ", "");
        this.pathFile = StorageUtils.getThemeDownloadDir(mContext) + mov;
        this.pathFileTemp = StorageUtils.getThemeDownloadDir(mContext) + "temp_" + mov;
        this.url = BASE_URL + "mov/" + folder + name;
        // The thumbnail is the GIF counterpart of the .mov file
        this.resThumbnail = (BASE_URL + "thumb/" + folder + name).replace(".mov", ".gif");
        this.idDownload = idDownload;
        this.name = name;
        File pathFile = new File(this.pathFile);
        // When MyApplication.isPurchased is set, the reward-ads flag is cleared regardless of what
        // the caller passed.
        if (MyApplication.isPurchased) {
            this.rewardAds = false;
        } else {
            this.rewardAds = rewardAds;
        }
        // Only the final path is checked. A theme whose only file is the temp_ one still gets
        // STATUS_NONE.
        if (pathFile.exists()) {
            this.status = STATUS_DOWNLOADED;
        } else {
            this.status = STATUS_NONE;
        }
    }

    public int getDownloadProgress() {
        return this.downloadProgress;
    }

    public String getFolder() {
        return this.folder;
    }

    public long getIdDownload() {
        return this.idDownload;
    }

    public String getName() {
        return this.name;
    }

    public String getPathFile() {
        return this.pathFile;
    }

    public String getPathFileTemp() {
        return this.pathFileTemp;
    }

    public int getStatus() {
        return this.status;
    }

    public String getUrl() {
        return this.url;
    }

    public String getResThumbnail() {
        return resThumbnail;
    }

    public boolean isRewardAds() {
        return rewardAds;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setIdDownload(long idDownload) {
        this.idDownload = idDownload;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPathFile(String pathFile) {
        this.pathFile = pathFile;
    }

    public void setPathFileTemp(String pathFileTemp) {
        this.pathFileTemp = pathFileTemp;
    }

    public void setRewardAds(boolean rewardAds) {
        this.rewardAds = rewardAds;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setResThumbnail(String resThumbnail) {
        this.resThumbnail = resThumbnail;
    }
}
