/*
 * Maps one video_table row to an object: Room matches the public fields to columns by their
 * ColumnInfo names, and the DAO code fills a row through the setters and binds one through the
 * getters. A new entity built with the four-argument constructor leaves id and dateModified null,
 * so inserting it lets SQLite assign the id and stores NULL for date_modified.
 */
package app.videodb;

import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;
import androidx.room.Entity;

import io.reactivex.rxjava3.annotations.NonNull;

@Entity(tableName = "video_table")
public class VideoEntity {

    /**
     * Boxed so a new entity can hold null, which the insert binds as NULL to obtain a generated
     * key.
     */
    @PrimaryKey(autoGenerate = true)
    public Integer id;

    @ColumnInfo(name = "video_name")
    public String name;

    @ColumnInfo(name = "video_path")
    public String path;

    @ColumnInfo(name = "thumbnail")
    public String thumbnail;

    @ColumnInfo(name = "date_modified")
    public Long dateModified;

    @ColumnInfo(name = "duration")
    public Integer duration;

    /**
     * Used when rows are read back; the mapping then sets each field.
     */
    public VideoEntity(){

    }

    public VideoEntity(String name, String path, String pathThumbnail, Integer durationInMilis) {
        this.name = name;
        this.path = path;
        this.thumbnail = pathThumbnail;
        this.duration = durationInMilis;
    }

    @NonNull
    public Integer getId() {
        return id;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDuration(Integer durationInMilis) {
        this.duration = durationInMilis;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(String paththumbnail) {
        this.thumbnail = paththumbnail;
    }
}
