/*
 * Holds a row id plus a new name and path; VideoDao.update writes them onto that row.
 */
package app.videodb;

public class VideoRename {
    public Integer id;
    public String newPath;
    public String newName;

    public VideoRename(int id, String newName, String newPath) {
        this.id = id;
        this.newName = newName;
        this.newPath = newPath;
    }
}
