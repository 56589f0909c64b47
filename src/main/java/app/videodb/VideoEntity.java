package app.videodb;

import o3.j0_2;
import o3.k1_2;
import o3.t0_2;

import wm.f_2;

/**
 * date_modified is never set by either constructor, so inserted rows keep it null unless
 * setDateModified is called.
 */
@t0_2(tableName = "video_table")
public class VideoEntity {

    @k1_2(autoGenerate = true)
    public Integer id;

    @j0_2(name = "video_name")
    public String name;

    @j0_2(name = "video_path")
    public String path;

    @j0_2(name = "thumbnail")
    public String thumbnail;

    @j0_2(name = "date_modified")
    public Long dateModified;

    @j0_2(name = "duration")
    public Integer duration;

    /**
     * Used by VideoDaoImpl.getAll to build each row before the setters fill it.
     */
    public VideoEntity(){

    }

    /**
     * Leaves id null so the insert binds NULL for it.
     */
    public VideoEntity(String name, String path, String pathThumbnail, Integer durationInMilis) {
        this.name = name;
        this.path = path;
        this.thumbnail = pathThumbnail;
        this.duration = durationInMilis;
    }

    @f_2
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
