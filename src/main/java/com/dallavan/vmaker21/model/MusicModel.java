/*
 * Describes a music track, which can be a bundled resource, a local file or an online item. It
 * carries trim positions, download status, thumbnail and reward flags. Instances cross components
 * as a Parcelable. Every field is written except the context, and a leading tag string is written
 * and then skipped on read. Static helpers turn millisecond durations into "mm:ss" or "hh:mm:ss"
 * text, and getFormattedDuration chooses between the two based on whether the track reaches an
 * hour.
 */
package com.dallavan.vmaker21.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bstech.slideshow.videomaker.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.media2.MusicLoader;

public class MusicModel extends BaseModel {
    /**
     * Status codes for where the track is. The online-metadata constructor starts at STATUS_NONE.
     */
    public static final int STATUS_DOWNLOADED = 8;
    public static final int STATUS_LOCAL = 1;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_ONLINE = 2;
    /**
     * Written as the first parcel value and read back only to be discarded.
     */
    public final String tag = "MusicModel";
    public Uri artUri;
    public Context context;
    public long date = 0;
    /**
     * duration is in milliseconds, the unit formatDuration expects.
     */
    public int duration = 0;
    /**
     * startPos and endPos mark the trimmed range of the track, and endPos defaults to 0.
     */
    public int endPos = 0;
    public String folderName = "";
    public long id = 0;
    public String localized;
    public String name;
    public String onlineFilename;
    public String path = "";
    public String pathFileTemp = "";
    public int priority = 0;
    /**
     * Defaults to the bundled music drawable when no other resource is given.
     */
    public int resourceId = R.drawable.music;
    public boolean rewardAds = false;
    public int startPos = 0;
    public int status;
    public String thumb;
    public String title = "";
    public Uri uri;
    public boolean online = false;
    public boolean vip = false;
    public String resKey;

    public MusicModel() {
    }

    public MusicModel(Context context) {
        this.context = context;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tag);
        parcel.writeByte((byte) (online ? 1 : 0));
        parcel.writeString(resKey);
        parcel.writeString(name);
        parcel.writeString(onlineFilename);
        parcel.writeString(localized);
        parcel.writeString(thumb);
        parcel.writeInt(priority);
        parcel.writeByte((byte) (vip ? 1 : 0));
        parcel.writeInt(startPos);
        parcel.writeInt(endPos);
        parcel.writeParcelable(artUri, flags);
        parcel.writeParcelable(uri, flags);
        parcel.writeLong(date);
        parcel.writeLong(id);
        parcel.writeString(path);
        parcel.writeString(folderName);
        parcel.writeInt(resourceId);
        parcel.writeInt(duration);
        parcel.writeByte((byte) (rewardAds ? 1 : 0));
        parcel.writeInt(status);
        parcel.writeString(pathFileTemp);
        parcel.writeString(title);
    }

    public static final Parcelable.Creator<MusicModel> CREATOR = new Parcelable.Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel in) {
            return new MusicModel(in);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };

    /**
     * Sets every field except uri, which stays null, and always resets pathFileTemp to empty.
     */
    public MusicModel(int startPos, int endPos, Uri artUri, long dateAdded, long id, String path, String folderName, Context context, int resourceId, int duration, String title, boolean online,  String resKey, String name, String onlineFilename, String localized, String thumb, int prior, boolean vip, boolean rewardAds, int status) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.artUri = artUri;
        this.date = dateAdded;
        this.id = id;
        this.path = path;
        this.folderName = folderName;
        this.context = context;
        this.resourceId = resourceId;
        this.duration = duration;
        this.title = title;
        this.online = online;
        this.resKey = resKey;
        this.name = name;
        this.onlineFilename = onlineFilename;
        this.localized = localized;
        this.thumb = thumb;
        this.priority = (prior);
        this.vip = vip;
        this.rewardAds = rewardAds;
        this.status = status;
        pathFileTemp = "";
    }

    /**
     * Sets only the resource, title and duration; path and folderName stay empty and online stays
     * false.
     */
    public MusicModel(int resourceId, String title, int duration) {
        this.resourceId = resourceId;
        this.title = title;
        this.duration = duration;
    }

    /**
     * Like the three-argument constructor, but also sets a path and an end position.
     */
    public MusicModel(int resourceId, String title, String path, int duration, int endPos) {
        this.resourceId = resourceId;
        this.path = path;
        this.duration = duration;
        this.title = title;
        this.endPos = endPos;
    }

    public MusicModel(Parcel in) {
        // the tag is written first by writeToParcel
        in.readString();
        online = in.readByte() != 0;
        resKey = in.readString();
        name = in.readString();
        onlineFilename = in.readString();
        localized = in.readString();
        thumb = in.readString();
        priority = in.readInt();
        vip = in.readByte() != 0;
        startPos = in.readInt();
        endPos = in.readInt();
        // Uris are read with the Uri class loader, so null values written by writeParcelable come
        // back as null.
        artUri = in.readParcelable(Uri.class.getClassLoader());
        uri = in.readParcelable(Uri.class.getClassLoader());
        date = in.readLong();
        id = in.readLong();
        path = in.readString();
        folderName = in.readString();
        resourceId = in.readInt();
        duration = in.readInt();
        rewardAds = in.readByte() != 0;
        status = in.readInt();
        pathFileTemp = in.readString();
        title = in.readString();
    }

    /**
     * Builds an online track from listing metadata. MusicLoader derives the download filename from
     * the name and the thumbnail reference from the given thumbnail. The track is marked online
     * with STATUS_NONE, rewardAds follows vip, and the long duration is narrowed to int.
     */
    public MusicModel(String name, String localized, String title, String thumbnail, boolean vip, long duration) {
        this.title = title;
        this.localized = localized;
        this.vip = vip;
        this.name = name;
        this.onlineFilename = MusicLoader.getFilename(name);
        this.duration = (int) duration;
        this.thumb = MusicLoader.getThumb(thumbnail);
        this.online = true;
        this.status = STATUS_NONE;
        this.rewardAds = vip;
    }

    public static boolean hasHours(long timeMillis) {
        // True from one hour upward. For example, 3600000 ms gives true and 3599999 ms gives
        // false.
        return timeMillis / 3600000 >= 1;
    }

    public static String formatDuration(long time, boolean hasHour) {
        if (hasHour) {
            // Minutes and seconds are the remainders after the whole hours and whole minutes. For
            // example, 3725000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, so the result
            // is "01:02:05". Negative parts are clamped to 0.
            long hours = TimeUnit.MILLISECONDS.toHours(time);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
            return String.format(Locale.US, "%02d:%02d:%02d",
                    Math.max(0, hours),
                    Math.max(0, minutes),
                    Math.max(0, seconds));
        } else {
            // Minutes are taken within the hour. For example, 125000 ms gives 125 s, 125 % 3600 =
            // 125, 125 / 60 = 2 and 125 % 60 = 5, so the result is "02:05". At 3725000 ms, the
            // hour is dropped and the result is "02:05".
            long seconds = time / 1000;
            long minutes = seconds % 3600;
            return String.format(Locale.ENGLISH, "%02d:%02d",
                    minutes / 60, seconds % 60);
        }
    }

    /**
     * Always uses the mm:ss form, so a length of an hour or more loses its hours.
     */
    public static String formatShortDuration(long duration) {
        return formatDuration(duration, false);
    }

    public boolean isVip() {
        return vip;
    }

    public void setArtUri(Uri artUri) {
        this.artUri = artUri;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPathFileTemp(String pathFileTemp) {
        this.pathFileTemp = pathFileTemp;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setRewardAds(boolean rewardAds) {
        this.rewardAds = rewardAds;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Goes through the full constructor, so the copy shares artUri and context, has no uri and
     * starts with an empty pathFileTemp.
     */
    public MusicModel copy() {
        return new MusicModel(startPos, endPos, artUri, date, id, path, folderName, context, resourceId, duration, title, online, resKey, name, onlineFilename, localized, thumb, priority, vip, rewardAds, status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Uri getArtUri() {
        return artUri;
    }

    public long getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Chooses the hh:mm:ss form only when the duration is at least one hour long.
     */
    public String getFormattedDuration() {
        return formatDuration(duration, hasHours(duration));
    }

    public int getEndPos() {
        return endPos;
    }

    public String getFolderName() {
        return folderName;
    }

    public long getId() {
        return id;
    }

    public String getLocalized() {
        return localized;
    }

    public String getName() {
        return name;
    }

    public String getOnlineFilename() {
        return onlineFilename;
    }

    public String getPath() {
        return path;
    }

    public String getPathFileTemp() {
        return pathFileTemp;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getStatus() {
        return status;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isRewardAds() {
        return rewardAds;
    }
}
