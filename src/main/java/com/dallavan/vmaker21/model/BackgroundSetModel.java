/*
 * Describes one downloadable background set: its name, a localized display name, a reward-ads
 * flag, a status and a download progress, all parcelable. The Context constructor works out the
 * status. Sets named Color or Image are always ready, and any other set is ready only if a
 * non-empty folder named after it exists under the background download path.
 */
package com.dallavan.vmaker21.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.media2.StorageUtils;

public class BackgroundSetModel extends BaseModel {

    /**
     * Status values are single bits: 1, 2, 8 and 16. No constant here uses 1 << 2, and
     * DOWNLOAD_DEFAULT 0 means no bit is set.
     */
    public final static int STATUS_PENDING = 1 << 0;
    public final static int STATUS_RUNNING = 1 << 1;
    public final static int STATUS_SUCCESSFUL = 1 << 3;
    public final static int STATUS_FAILED = 1 << 4;
    public final static int DOWNLOAD_DEFAULT = 0;


    private final String TAG = "BackgroundSetModel";

    private int downloadProgress = 0;
    private boolean isRewardAds = false;
    private int status = 0;
    private String name;
    private String localizedName;



    public BackgroundSetModel(Context context, String name, int nameId, boolean is_reward_ads) {
        this.name = name;
        // getString throws Resources.NotFoundException if nameId is not a string resource.
        localizedName = context.getResources().getString(nameId);
        isRewardAds = is_reward_ads;
        // Case-insensitive, so "color" or "IMAGE" also counts as ready with no folder check.
        if (name.equalsIgnoreCase("Color") || name.equalsIgnoreCase("Image")) {
            status = STATUS_SUCCESSFUL;
        } else {
            // e.g. a set named Sky is looked for as a folder Sky directly inside the download
            // path.
            String targetDir = StorageUtils.getBackgroundDownloadPath(context) + File.separator + name;
            File assetFolder = new File(targetDir);
            // list() returns null when the path is missing or not a directory, hence the null
            // check. An empty folder also leaves the status at DOWNLOAD_DEFAULT.
            String[] assetFiles = assetFolder.list();
            if (assetFolder.exists() && assetFolder.isDirectory() && assetFiles != null && assetFiles.length != 0) {
                status = STATUS_SUCCESSFUL;
            } else
                status = DOWNLOAD_DEFAULT;
        }
    }

    /**
     * Leaves localizedName null, isRewardAds false and progress 0.
     */
    public BackgroundSetModel(int status, String name) {
        this.status = status;
        this.name = name;
    }


    /**
     * Field order must match writeToParcel exactly: flag byte, progress, status, name,
     * localizedName.
     */
    public BackgroundSetModel(Parcel in) {
        isRewardAds = in.readByte() != 0;
        downloadProgress = in.readInt();
        status = in.readInt();
        name = in.readString();
        localizedName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isRewardAds ? 1 : 0));
        dest.writeInt(downloadProgress);
        dest.writeInt(status);
        dest.writeString(name);
        dest.writeString(localizedName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BackgroundSetModel> CREATOR = new Parcelable.Creator<BackgroundSetModel>() {
        @Override
        public BackgroundSetModel createFromParcel(Parcel in) {
            return new BackgroundSetModel(in);
        }

        @Override
        public BackgroundSetModel[] newArray(int size) {
            return new BackgroundSetModel[size];
        }
    };

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public boolean isRewardAds() {
        return isRewardAds;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setRewardAds(boolean rewardAds) {
        isRewardAds = rewardAds;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
